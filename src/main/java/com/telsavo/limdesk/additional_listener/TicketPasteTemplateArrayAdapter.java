/*
 * Builds each row from the alert_ticket_response_type_item layout. A recycled row is reused when
 * the list passes one, and its text view is reached through the ViewHolder kept in the row's tag.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telsavo.limdesk.R;

/**
 * Lists response templates by name, in the order given, so a row's position is the template's index.
 * Every element of items must be a String.
 */
public class TicketPasteTemplateArrayAdapter<T> extends ArrayAdapter<T> {
    Activity activity;
    T[] items;

    /**
     * Holds only the holder of the row bound last; each row's own holder lives in its tag.
     */
    ViewHolder holder;

    public TicketPasteTemplateArrayAdapter(Activity activity, T[] items) {
        super(activity, R.layout.alert_ticket_response_type_item, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated without a parent, so the layout root's params are dropped and the list
            // supplies its own.
            convertView = inflater.inflate(R.layout.alert_ticket_response_type_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.ticket_response_type_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast throws ClassCastException for any element that is not a String.
        holder.name.setText((String) items[position]);

        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
