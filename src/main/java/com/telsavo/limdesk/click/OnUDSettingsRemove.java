/*
 * Asks the user to confirm deleting one response template. On Yes it shows the load indicator and
 * calls LimdeskAPI.deleteResponseTemplate with the template's id, leaving the reply to the
 * caller's handler. No sends nothing and just closes the dialog.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.ResponseTemplate;

public class OnUDSettingsRemove implements View.OnClickListener {

    Activity activity;
    ResponseTemplate responseTemplate;
    Handler handler;
    LoadNotification loadNotification;

    public OnUDSettingsRemove(Activity activity, ResponseTemplate responseTemplate, Handler handler, LoadNotification _loadNotification) {
        this.activity = activity;
        this.responseTemplate = responseTemplate;
        this.handler = handler;
        this.loadNotification = _loadNotification;
    }

    @Override
    public void onClick(View view) {
        // Reuses the contacts import confirmation layout only for its text view, which is filled
        // with the delete message.
        LinearLayout alert_contacts_import_confirm =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.alert_contacts_import_confirm, null);

        TextView exportContactsText = (TextView) alert_contacts_import_confirm.findViewById(R.id.exportContactsText);

        String confirmMessage = activity.getResources().getString(R.string.confirm_delete_response_template);
        // The template name is wrapped in quotes and followed by a question mark. With a name of
        // Greeting, the text ends in "Greeting"?.
        exportContactsText.setText(confirmMessage + "\"" + responseTemplate.getName() + "\"?");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alert_contacts_import_confirm)

            .setNegativeButton(activity.getResources().getString(R.string.lim_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {
                }
            })

            .setPositiveButton(activity.getResources().getString(R.string.lim_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {

                    loadNotification.show();

                    // Only the id is sent, and the template object itself is not changed here.
                    LimdeskAPI.deleteResponseTemplate(activity, handler, responseTemplate.getId());

                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
