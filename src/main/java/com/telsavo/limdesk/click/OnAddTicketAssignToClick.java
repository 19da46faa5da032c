/*
 * Opens a dialog for choosing who a new ticket is assigned to, with a filter box above a list of
 * users. Typing in the box goes to TicketAssignToFilterUsersTextWatcher. Rows are drawn by
 * TicketAssignToArrayAdapter, which is handed the static AddTicket.assignToUsersId list of chosen
 * ids. Taps go to OnAddTicketAssignToItemClick, which updates that list and the label of the given
 * button. The selection lives in AddTicket rather than in the dialog, so it outlasts each dialog.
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
import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.additional_listener.TicketAssignToArrayAdapter;
import com.telsavo.limdesk.additional_listener.TicketAssignToFilterUsersTextWatcher;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class OnAddTicketAssignToClick implements View.OnClickListener {
    Activity activity;
    Button button;
    ArrayList<User> users;

    public OnAddTicketAssignToClick(Activity activity, Button button, ArrayList<User> users)
    {
        this.activity = activity;
        this.button = button;
        this.users = users;
    }

    public void onClick(View v)
    {
        LinearLayout alert_ticket_add_assign_to = (LinearLayout)  activity.getLayoutInflater().inflate(R.layout.alert_ticket_add_assign_to,null);
        ListView ticket_conversation_delegate_listview = (ListView)               alert_ticket_add_assign_to.findViewById(R.id.ticket_conversation_delegate_listview);
        EditText add_ticket_filter_client = (EditText)                             alert_ticket_add_assign_to.findViewById(R.id.add_ticket_filter_client);
        add_ticket_filter_client.addTextChangedListener(new TicketAssignToFilterUsersTextWatcher(activity, ticket_conversation_delegate_listview, users));

        // Only the array's length matters: it holds one row slot per user, and each slot stays
        // null.
        String result[] = new String[users.size()];
        ArrayAdapter<String> adapter = new TicketAssignToArrayAdapter<String>(activity, result, "", users, AddTicket.assignToUsersId);
        ticket_conversation_delegate_listview.setAdapter(adapter);

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setView(alert_ticket_add_assign_to).setNegativeButton(activity.getResources().getString(R.string.lim_close),
            new DialogInterface.OnClickListener() {
                // No work is needed here, because an AlertDialog button dismisses its dialog after
                // its listener runs.
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel the dialog
                }
        }).setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                // Back or a tap outside closes the dialog and keeps whatever selection was made so
                // far.
                public void onCancel(DialogInterface dialog) {
                    // Cancel the dialog
                }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();

        // The item listener is set after create() because it takes the built dialog. It never
        // dismisses it, so several users can be ticked before Close is pressed.
        ticket_conversation_delegate_listview.setOnItemClickListener(new OnAddTicketAssignToItemClick(alert, button, users));
        // 4. Show AlertDialog
        alert.show();
    }
}
