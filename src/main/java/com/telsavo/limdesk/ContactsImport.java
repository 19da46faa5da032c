/*
 * Asks the user, on construction, to confirm a contacts export, and runs ExportClientsWorker with
 * this object's handler when they agree. The handler only reacts to two API response codes, and it
 * flips the shared Limdesk.CONNECTION_PROBLEM flag for each. ResponseMessageImport builds a second
 * dialog from the same layout with a given text, and its close button starts the worker again.
 */
package com.telsavo.limdesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.runnable.ExportClientsWorker;

public class ContactsImport {

    Activity activity;

    /**
     * The dialog appears as soon as the object is built; the handler already exists because field
     * initializers run before the constructor body.
     */
    public ContactsImport(Activity activity){
        this.activity = activity;

        ConfirmImport();
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * creating ContactsImport, normally the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // An API error marks a connection problem, an access error clears the flag, and
                // every other message code is ignored.
                case LimdeskAPI.API_RESPONSE_ERROR:
                    Limdesk.CONNECTION_PROBLEM = true;
                    break;

                case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                    Limdesk.CONNECTION_PROBLEM = false;
                    break;
            }
        }
    };

    private void ConfirmImport(){
        LinearLayout alertView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.alert_contacts_import_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alertView)
                .setNegativeButton(activity.getResources().getString(R.string.lim_no), new DialogInterface.OnClickListener() {
                    // Empty on purpose: the dialog dismisses itself on a button press, so "no"
                    // just closes it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(activity.getResources().getString(R.string.lim_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // run() is invoked directly, so the worker executes on the thread handling
                        // the click rather than on a new thread.
                        new ExportClientsWorker(activity, handler).run();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reuses the confirm layout and overwrites its exportContactsText with the given response.
     */
    private void ResponseMessageImport(String response){
        LinearLayout alertView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.alert_contacts_import_confirm, null);

        TextView exportContactsText = (TextView) alertView.findViewById(R.id.exportContactsText);
        exportContactsText.setText(response);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alertView)
                .setPositiveButton(activity.getResources().getString(R.string.lim_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing this dialog starts the export worker again with the same
                        // handler.
                        new ExportClientsWorker(activity, handler).run();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
