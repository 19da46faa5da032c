/*
 * Renders a list of entries, each as a row with an icon and a text label, for adding a new item.
 * The row count comes from items through the ArrayAdapter super constructor. getView pairs
 * items[position] with items_img[position], so the two arrays must be index-aligned and items_img
 * must be at least as long as items.
 */
package com.telsavo.limdesk.additional_listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.R;

/**
 * Adapter listy z ikoną i nazwą, używany przy dodawaniu nowej pozycji.
 */
public class AddItemArrayAdapter<T> extends ArrayAdapter<T> {
    Context context;
    T[] items;
    /**
     * Drawable resource ids, one for each entry of items at the same index.
     */
    int[] items_img;

    ViewHolder holder;

    public AddItemArrayAdapter(Context context, T[] items, int[] items_img) {
        super(context, R.layout.alert_add_item_one, items);

        this.context = context;
        this.items = items;
        this.items_img = items_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when the list has none to recycle. A reused row brings its
        // ViewHolder in the tag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alert_ticket_conversation_post_configure_item, null);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.listview_image);
            holder.name = (TextView) convertView.findViewById(R.id.listview_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.img.setImageResource(items_img[position]);
        // The cast assumes each item is a String; any other T fails here with a
        // ClassCastException.
        holder.name.setText((String) items[position]);

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
