/*
 * Lists phone numbers in a selection dialog, one text row per number. The items array only gives
 * the row count to ArrayAdapter. The number shown comes from phoneList at the same index, so
 * phoneList needs at least items.length entries.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.R;

import java.util.ArrayList;

public class ClientSelectPhoneArrayAdapter<T> extends ArrayAdapter<T> {

    Activity activity;
    T[] items;
    /**
     * Source of the number text, read by position. The field is the caller's list itself, so edits
     * to that list appear on the next redraw.
     */
    ArrayList<String> phoneList;

    ViewHolder holder;


    public ClientSelectPhoneArrayAdapter(Activity activity, T[] items, ArrayList<String> phoneList) {
        super(activity, R.layout.alert_ticket_response_type_item, items);
        this.activity = activity;
        this.items = items;
        this.phoneList = phoneList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflation happens only for a new row. A recycled row returns its cached views through
        // the tag, and its text is then replaced with the number for this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alert_ticket_response_type_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.ticket_response_type_name);
            holder.tick = (ImageView) convertView.findViewById(R.id.ticket_response_type_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.name.setText(phoneList.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView tick;
    }
}
