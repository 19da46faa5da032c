/*
 * Supplies list rows that each show one response type name from the items array. The row count and
 * the row text both come from that same array.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.R;

public class TicketResponseTypeArrayAdapter<T> extends ArrayAdapter<T> {
    Activity activity;
    T items[];

    LinearLayout postLayout;

    TicketResponseTypeArrayAdapter.ViewHolder holder;


    public TicketResponseTypeArrayAdapter(Activity activity, T[] items, LinearLayout postLayout) {
        super(activity, R.layout.alert_ticket_response_type_item, items);
        this.activity = activity;
        this.items = items;
        this.postLayout = postLayout;

    }

    public View getView(int position, View row, ViewGroup parent) {
        LayoutInflater inflater;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh row is inflated and has its name and tick views looked up. A recycled row
        // reuses the holder kept in its tag.
        if(row == null) {
            row = inflater.inflate(R.layout.alert_ticket_response_type_item, null);
            holder = new TicketResponseTypeArrayAdapter.ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.ticket_response_type_name);
            holder.tick = (ImageView) row.findViewById(R.id.ticket_response_type_checkbox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        // The item is cast to String, so T must be String at runtime. Any other element type
        // throws ClassCastException when its row is drawn.
        holder.name.setText((String)this.items[position]);

        return row;
    }

    class ViewHolder
    {
        TextView name;
        ImageView tick;
    }
}
