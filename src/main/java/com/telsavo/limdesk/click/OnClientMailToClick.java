/*
 * Starts an email to a client. When the client has addresses, it lists them in a dialog, and a tap
 * on one opens the system chooser for sending plain text to that address. With no addresses, it
 * shows the popup_call_error notification, the same one the call listener uses.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.additional_listener.ClientSelectMailArrayAdapter;
import com.telsavo.limdesk.classes.Client;

public class OnClientMailToClick implements View.OnClickListener {

    Activity activity;
    Client client;

    public OnClientMailToClick(Activity act, Client c) {
        activity = act;
        client = c;
    }

    @Override
    public void onClick(View v) {

        if(client.getMailList().size() > 0) {
            View alert_client_select_mail = activity.getLayoutInflater().inflate(R.layout.alert_client_select_email, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
            ListView alert_client_select_mail_listview = (ListView) alert_client_select_mail.findViewById(R.id.alert_client_select_mail_listview);
            // The array only fixes the row count, with one null slot per address.
            String result[] = new String[client.getMailList().size()];

            ArrayAdapter<String> adapter_mails = new ClientSelectMailArrayAdapter<String>(activity, result, client.getMailList());
            alert_client_select_mail_listview.setAdapter(adapter_mails);

            builder.setView(alert_client_select_mail);

            final AlertDialog alert = builder.create();

            alert_client_select_mail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // ACTION_SEND with type text/plain can be answered by any app that accepts
                    // plain-text shares, so the chooser may list apps other than mail clients.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of recipients; here it holds only the tapped
                    // address, e.g. position 0 gives the first address.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{client.getMailList().get(position)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // createChooser makes the system show its app picker every time, titled "Send
                    // Email", instead of going straight to a default app.
                    activity.startActivity(Intent.createChooser(intent, "Send Email"));
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                }
            });

            // A pick does not dismiss the dialog, so it stays open behind the chooser.
            alert.show();
        }
        else {
            new ErrorNotification(activity, R.layout.popup_call_error).showErrorNotification();
        }
    }
}
