/*
 * Refilters the client list as text is typed. On every change it replaces the ListView's adapter
 * with a new one built for the current phrase.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsavo.limdesk.classes.ClientSimple;

public class TicketAddFilterClientsTextWatcher implements TextWatcher {

    Activity activity;
    ListView listView;

    public TicketAddFilterClientsTextWatcher(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        // The array stays empty; it only sets the row count to the size of ClientSimple.getFilter
        // for the typed text. TicketConvDelegateArrayAdapter reads the actual rows from the same
        // filter.
        String[] clients = new String[ClientSimple.getFilter(charSequence.toString()).size()];
        ArrayAdapter<String> items_adapter = new TicketConvDelegateArrayAdapter<>(activity, clients, charSequence.toString());

        listView.setAdapter(items_adapter);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
