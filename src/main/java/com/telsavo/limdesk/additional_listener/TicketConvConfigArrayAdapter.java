/*
 * Shows the options of a dialog in a ticket conversation, each as a row with an icon and a label.
 * ArrayAdapter takes the row count from items. getView pairs items[position] with
 * item_img[position], so the two arrays must line up and item_img must be at least as long as
 * items.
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

public class TicketConvConfigArrayAdapter<T> extends ArrayAdapter<T>  {
    Activity activity;
    T[] items;
    /**
     * Drawable resource ids, one per item at the same index.
     */
    int[] item_img;

    ViewHolder holder;

    public TicketConvConfigArrayAdapter(Activity activity, T[] items, int[] item_img) {
        super(activity, R.layout.alert_ticket_conversation_post_configure_item, items);

        this.activity = activity;
        this.items = items;
        this.item_img = item_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when nothing can be recycled. A reused row returns its ViewHolder
        // from the tag, and the icon and text are set again for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alert_ticket_conversation_post_configure_item, null);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.listview_image);
            holder.name = (TextView) convertView.findViewById(R.id.listview_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.img.setImageResource(item_img[position]);
        // The cast requires String items; another T throws a ClassCastException here.
        holder.name.setText((String) items[position]);

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
