/*
 * Toggles one user in the ticket's assignee selection, which is kept in the static
 * AddTicket.assignToUsersId. It keeps the row ticks and the assign button's label in step with
 * that selection. The id -1 is a "no one" choice that excludes all others: picking it clears the
 * selection, and picking any real user drops it.
 */
package com.telsavo.limdesk.click;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class OnAddTicketAssignToItemClick implements AdapterView.OnItemClickListener {
    AlertDialog alertDialog;
    Button button;
    ArrayList<User> users;

    public OnAddTicketAssignToItemClick(AlertDialog alertDialog, Button button, ArrayList<User> users)
    {
        this.alertDialog = alertDialog;
        this.button = button;
        this.users = users;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textUserId = (TextView) view.findViewById(R.id.ticket_client_id);
        // The id is read back from the row's ticket_client_id text, so that text must parse as an
        // integer or parseInt throws.
        int assignUserId = Integer.parseInt(textUserId.getText().toString());

        ImageView imgCheckbox = (ImageView) view.findViewById(R.id.ticket_delegate_client_checkbox);
        if(assignUserId == -1)
        {
            // Picking "no one" empties the selection and hides every tick. The toggle below then
            // adds -1 back, so tapping it again still leaves [-1] rather than an empty list.
            AddTicket.assignToUsersId.clear();

            // Only rows that are laid out have child views, so rows scrolled off screen are not
            // touched here.
            for(int i = 0; i < parent.getChildCount(); i++) {
                ImageView checked = (ImageView) parent.getChildAt(i).findViewById(R.id.ticket_delegate_client_checkbox);
                checked.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if(AddTicket.assignToUsersId.contains(-1))
            {
                // Integer.valueOf makes remove() drop the value -1; a plain int argument would be
                // read as an index.
                AddTicket.assignToUsersId.remove(Integer.valueOf(-1));

                // Position 1 is taken to be the "no one" row; it has a child only while it is laid
                // out, and the adapter sets its tick when it is shown again.
                View noOne = parent.getChildAt(1 - parent.getFirstVisiblePosition());
                if(noOne != null) noOne.findViewById(R.id.ticket_delegate_client_checkbox).setVisibility(View.INVISIBLE);
            }
        }
        // Example: with [-1] selected, tapping user 7 first removes -1 and hides its tick. Since 7
        // is absent, it is then added, giving [7] with a visible tick; tapping 7 again gives [].
        if(AddTicket.assignToUsersId.contains(assignUserId))
        {
            AddTicket.assignToUsersId.remove(Integer.valueOf(assignUserId));
            imgCheckbox.setVisibility(View.INVISIBLE);
        }
        else
        {
            AddTicket.assignToUsersId.add(assignUserId);
            imgCheckbox.setVisibility(View.VISIBLE);
        }


        // Builds the label by joining names with ", " in selection order, e.g. ids [3, 7] give
        // "Name3, Name7".
        String strings = "";
        for(int id1: AddTicket.assignToUsersId)
        {
            if(!strings.equals(""))
            {
                strings+=", ";
            }
            strings+=User.getUserById(users, id1).getName();

        }
        if(!strings.equals("")) {
            button.setText(strings);
            // With a non-empty selection, the "no one" tick shows only when -1 was the id just
            // tapped.
            View noOne = parent.getChildAt(1 - parent.getFirstVisiblePosition());
            if(noOne != null)
                noOne.findViewById(R.id.ticket_delegate_client_checkbox).setVisibility(assignUserId != -1 ? View.INVISIBLE : View.VISIBLE);
        }
        else {
            // An empty selection, e.g. after untoggling the last user, shows the nobody label and
            // ticks the "no one" row, although -1 is not put into the list.
            button.setText(R.string.ticket_assign_to_nobody);
            View noOne = parent.getChildAt(1 - parent.getFirstVisiblePosition());
            if(noOne != null) noOne.findViewById(R.id.ticket_delegate_client_checkbox).setVisibility(View.VISIBLE);
        }
    }

}
