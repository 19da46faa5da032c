/*
 * Shows a dialog form for creating a response template from a name and content, sends them to
 * LimdeskAPI.addResponseTemplate, and handles the reply through its own handler. The dialog is
 * kept in the alert field so that handler can show it again with field errors on
 * API_RESPONSE_ERROR, or dismiss it on API_RESPONSE_OK. Every reply is then passed on to the
 * handler given by the caller, so the caller still sees the outcome. onClick must run before any
 * reply arrives, because the handler reads alert and both form fields.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class OnUDSettingsAdd implements View.OnClickListener {

    Activity activity;
    /**
     * Set again on each click, so the reply handler works on the fields of the most recently built
     * form.
     */
    EditText resp_form_name;
    EditText resp_form_content;
    Handler handlerParent;
    LoadNotification loadNotification;
    /**
     * Kept after onClick returns so the reply handler can reopen or close the same dialog.
     */
    AlertDialog alert;

    public OnUDSettingsAdd(Activity activity, Handler handler, LoadNotification _loadNotification) {
        this.activity = activity;
        this.handlerParent = handler;
        this.loadNotification = _loadNotification;
    }

    @Override
    public void onClick(View view) {

        LinearLayout alert_add_template =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.settings_response_template_form, null);

        ImageView resp_form_image = (ImageView) alert_add_template.findViewById(R.id.resp_form_image);
        TextView resp_form_title = (TextView) alert_add_template.findViewById(R.id.resp_form_title);
        resp_form_name = (EditText) alert_add_template.findViewById(R.id.resp_form_name);
        resp_form_content = (EditText) alert_add_template.findViewById(R.id.resp_form_content);

        resp_form_image.setImageResource(R.drawable.ico_edit);
        resp_form_title.setText(R.string.settings_templates_form_edit_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alert_add_template);

        builder.setNegativeButton(R.string.lim_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
            }
        });

        builder.setPositiveButton(R.string.lim_add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {

                loadNotification.show();

                RequestParams rp = new RequestParams();
                rp.put("name", resp_form_name.getText().toString());
                rp.put("content", resp_form_content.getText().toString());

                // Passes this class's own handler rather than handlerParent, so errors can be
                // shown on the form before the caller is told.
                LimdeskAPI.addResponseTemplate(activity, handler, rp);

                // Closes the dialog while the request runs. On an error reply the handler calls
                // show() on this same dialog, so the typed text is still there.
                alert.cancel();
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so replies are handled on that thread, where the views are touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LimdeskAPI.API_RESPONSE_ERROR:

                    alert.show();

                    // The error reply carries a JSONObject with one entry per field. A non-empty
                    // value marks that field as required, and an empty one clears its error. For
                    // example, {"name":"x","content":""} flags only the name field.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {

                        if (!jsonObject.getString("name").equals(""))
                            resp_form_name.setError(activity.getResources().getString(R.string.error_required_field));
                        else
                            resp_form_name.setError(null);

                        if (!jsonObject.getString("content").equals(""))
                            resp_form_content.setError(activity.getResources().getString(R.string.error_required_field));
                        else
                            resp_form_content.setError(null);

                    } catch (Exception e) {
                        // If a key is missing, getString throws, and any field not yet reached
                        // keeps its previous error state.
                        e.printStackTrace();
                    }
                    break;
                case LimdeskAPI.API_RESPONSE_OK:
                    alert.dismiss();
                    break;
            }

            // Runs for every message, including codes other than the two handled above.
            handlerParent.handleMessage(msg);
        }
    };

}
