/*
 * Calls a client. When the client has phone numbers, it lists them in a dialog, and a tap on one
 * starts a call to that number. With no numbers, it shows the popup_call_error notification
 * instead.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.additional_listener.ClientSelectPhoneArrayAdapter;
import com.telsavo.limdesk.classes.Client;

public class OnClientCallClick implements View.OnClickListener {

	Activity activity;
	Client client;

	public OnClientCallClick(Activity act, Client c) {
        activity = act;
		client = c;
	}

    @Override public void onClick(View v) {

        if(client.getPhoneList().size() > 0) {
                View alert_client_select_phone = activity.getLayoutInflater().inflate(R.layout.alert_client_select_phone, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
                ListView alert_client_select_phone_listview = (ListView) alert_client_select_phone.findViewById(R.id.alert_client_select_phone_listview);
                // Only the length matters: one null slot per number gives the adapter one row
                // each, and the numbers themselves come in as the list.
                String result[] = new String[client.getPhoneList().size()];

                ArrayAdapter<String> adapter_phones = new ClientSelectPhoneArrayAdapter<String>(activity, result, client.getPhoneList());
                alert_client_select_phone_listview.setAdapter(adapter_phones);

                builder.setView(alert_client_select_phone);

                final AlertDialog alert = builder.create();

                alert_client_select_phone_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes the phone list, so position 1 dials the second
                        // number as "tel:" plus that number. ACTION_CALL places the call without a
                        // dialer confirmation step, and on Android it needs the CALL_PHONE
                        // permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+client.getPhoneList().get(position)));
                        activity.startActivity(intent);
                        // The dialog is not dismissed on a pick, so it is still showing when the
                        // user returns to this screen.
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                    }
                });

                alert.show();
            }
        else {
            new ErrorNotification(activity, R.layout.popup_call_error).showErrorNotification();
        }
    }
}
