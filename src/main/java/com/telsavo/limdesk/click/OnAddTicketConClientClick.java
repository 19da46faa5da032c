/*
 * Opens a dialog for choosing the client of a new ticket, with a filter box above a list of the
 * clients in ClientSimple.all. Typing goes to TicketAddFilterClientsTextWatcher, and rows are
 * drawn by TicketConvDelegateArrayAdapter. A tap goes to OnAddTicketConClientItemClick, which
 * stores the client id in AddTicket.clientId, puts the client's name on the given button and
 * closes the dialog.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.additional_listener.TicketAddFilterClientsTextWatcher;
import com.telsavo.limdesk.additional_listener.TicketConvDelegateArrayAdapter;
import com.telsavo.limdesk.classes.ClientSimple;

public class OnAddTicketConClientClick implements View.OnClickListener {
    Activity activity;
    Button button;

    public OnAddTicketConClientClick(Activity activity, Button button)
    {
        this.activity = activity;
        this.button = button;
    }

    public void onClick(View view) {
        LinearLayout alert_ticket_choose_client = (LinearLayout)  activity.getLayoutInflater().inflate(R.layout.alert_ticket_choose_client,null);
        ListView ticket_conversation_delegate_listview = (ListView)               alert_ticket_choose_client.findViewById(R.id.ticket_conversation_delegate_listview);
        EditText add_ticket_filter_client = (EditText)                             alert_ticket_choose_client.findViewById(R.id.add_ticket_filter_client);
        add_ticket_filter_client.addTextChangedListener(new TicketAddFilterClientsTextWatcher(activity, ticket_conversation_delegate_listview));

        // The array is sized to ClientSimple.all so the adapter starts with one row per client;
        // its slots stay null.
        String result[] = new String[ClientSimple.all.size()];
        ArrayAdapter<String> adapter = new TicketConvDelegateArrayAdapter<String>(activity, result, "");
        ticket_conversation_delegate_listview.setAdapter(adapter);

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setView(alert_ticket_choose_client).setNegativeButton(activity.getResources().getString(R.string.lim_close),
                new DialogInterface.OnClickListener() {
                    // The Close button needs no work here, because AlertDialog buttons dismiss the
                    // dialog after their listener runs.
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel the dialog
                    }
                }).setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    // Cancelling leaves AddTicket.clientId and the button text as they were.
                    public void onCancel(DialogInterface dialog) {
                        // Cancel the dialog
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();

        // The listener is attached after create() because it has to hold the dialog in order to
        // dismiss it on a pick.
        ticket_conversation_delegate_listview.setOnItemClickListener(new OnAddTicketConClientItemClick(alert, button));
        // 4. Show AlertDialog
        alert.show();
    }

}
