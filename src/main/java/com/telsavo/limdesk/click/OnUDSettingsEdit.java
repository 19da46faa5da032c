/*
 * Opens the response-template form filled in with an existing template's name and content. On save
 * it sends the edited values, with the template's id, to LimdeskAPI.updateResponseTemplate. The
 * caller's handler receives the reply directly, and this class keeps no reference to the dialog
 * and does not react to the result itself.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.ResponseTemplate;
import com.loopj.android.http.RequestParams;

public class OnUDSettingsEdit implements View.OnClickListener {

    Activity activity;
    ResponseTemplate responseTemplate;
    Handler handler;
    LoadNotification loadNotification;

    public OnUDSettingsEdit(Activity activity, ResponseTemplate responseTemplate, Handler handler, LoadNotification _loadNotification) {
        this.activity = activity;
        this.responseTemplate = responseTemplate;
        this.handler = handler;
        loadNotification = _loadNotification;
    }

    @Override
    public void onClick(View view) {

        final LinearLayout alert_edit_template =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.settings_response_template_form, null);

        ImageView resp_form_image = (ImageView) alert_edit_template.findViewById(R.id.resp_form_image);
        TextView resp_form_title = (TextView) alert_edit_template.findViewById(R.id.resp_form_title);
        // Declared final so the save listener can read the text that is in the field when the
        // button is pressed.
        final EditText resp_form_name = (EditText) alert_edit_template.findViewById(R.id.resp_form_name);
        final EditText resp_form_content = (EditText) alert_edit_template.findViewById(R.id.resp_form_content);

        resp_form_image.setImageResource(R.drawable.ico_edit);
        resp_form_title.setText(R.string.settings_templates_form_edit_title);

        // Filled from the template given at construction. Each click builds a fresh form from it,
        // so unsaved edits from an earlier dialog are not carried over.
        resp_form_name.setText(responseTemplate.getName());
        resp_form_content.setText(responseTemplate.getContent());

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alert_edit_template);

        // The empty listener still produces a Cancel button, which closes the dialog by default.
        builder.setNegativeButton(R.string.lim_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
            }
        });

        builder.setPositiveButton(R.string.lim_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {

                Limdesk.setChildsEnabled(alert_edit_template, false);

                loadNotification.show();

                RequestParams requestParams = new RequestParams();
                // The id goes into the request body and is also passed as its own argument to
                // updateResponseTemplate.
                requestParams.put("id", responseTemplate.getId());
                requestParams.put("name", resp_form_name.getText().toString());
                requestParams.put("content", resp_form_content.getText().toString());

                // AlertDialog closes the dialog by default after this listener returns, so nothing
                // here reopens it. The reply goes only to the caller's handler.
                LimdeskAPI.updateResponseTemplate(activity, handler, requestParams, responseTemplate.getId());
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
