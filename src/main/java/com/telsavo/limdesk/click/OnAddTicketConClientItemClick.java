/*
 * Handles a pick in the client list by reading the client id from the row's ticket_client_id text
 * and storing it in the static AddTicket.clientId. It then puts that client's name on the button
 * and closes the dialog.
 */
package com.telsavo.limdesk.click;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.classes.ClientSimple;

public class OnAddTicketConClientItemClick implements AdapterView.OnItemClickListener {
    AlertDialog alertDialog;
    Button button;

    public OnAddTicketConClientItemClick(AlertDialog alertDialog, Button button)
    {
        this.alertDialog = alertDialog;
        this.button = button;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textClientId = (TextView) view.findViewById(R.id.ticket_client_id);
        // parseInt throws if the row text is not an integer. The id is stored before its name is
        // looked up through ClientSimple.getById.
        AddTicket.clientId = Integer.parseInt(textClientId.getText().toString());

        button.setText(ClientSimple.getById(AddTicket.clientId).getName());
        alertDialog.dismiss();
    }

}
