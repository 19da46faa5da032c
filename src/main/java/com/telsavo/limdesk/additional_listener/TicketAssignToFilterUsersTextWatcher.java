/*
 * Refilters the assignable users as text is typed. On every change it installs a new
 * TicketAssignToArrayAdapter for the filtered result.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class TicketAssignToFilterUsersTextWatcher implements TextWatcher {

    Activity activity;
    ListView listView;
    ArrayList<User> users;

    public TicketAssignToFilterUsersTextWatcher(Activity activity, ListView listView, ArrayList<User> users) {
        this.activity = activity;
        this.listView = listView;
        this.users = users;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        // User.getFilter narrows users by the typed text. The empty items array only sizes the
        // list to that result, and the adapter reads the rows by position.
        ArrayList<User> filter = User.getFilter(users, charSequence.toString());
        String[] items = new String[filter.size()];
        // Every rebuilt adapter gets the same static AddTicket.assignToUsersId list, so the ticks
        // stay the same across keystrokes.
        ArrayAdapter<String> items_adapter = new TicketAssignToArrayAdapter<>(activity, items, charSequence.toString(), filter, AddTicket.assignToUsersId);

        listView.setAdapter(items_adapter);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
