/*
 * Supplies list rows for picking a user to delegate a ticket to. ArrayAdapter counts rows from the
 * items array, but getView fills each row from the users list at the same position, so users must
 * hold at least as many entries as items. Each row shows the user's name and id, with the star
 * icon hidden.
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
import com.telsavo.limdesk.classes.User;

import java.util.ArrayList;

public class TicketDelegateArrayAdapter<T> extends ArrayAdapter<T>
{
    Activity activity;
    String phrase;

    ArrayList<User> users;

    TicketDelegateArrayAdapter.ViewHolder holder;

    public TicketDelegateArrayAdapter(Activity activity, T[] items, ArrayList<User> users, String phrase)
    {
        super(activity, R.layout.alert_ticket_conversation_post_configure_item, items);
        this.activity = activity;
        this.users = users;
        this.phrase = phrase;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
        LayoutInflater inflater;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(row == null)
        {
            // Inflates the delegate row layout rather than the layout given to the super
            // constructor. With a null parent, the root's XML layout parameters are not applied.
            row = inflater.inflate(R.layout.alert_ticket_conversation_delegate_item, null);
            holder = new TicketDelegateArrayAdapter.ViewHolder();
            holder.linearLayout = (LinearLayout) row.findViewById(R.id.ticket_delegate_client_layout);
            holder.client_star = (ImageView) row.findViewById(R.id.client_star);
            holder.name = (TextView) row.findViewById(R.id.ticket_delegate_client_name);
            holder.tick = (ImageView) row.findViewById(R.id.ticket_delegate_client_checkbox);
            holder.ticket_client_id = (TextView) row.findViewById(R.id.ticket_client_id);
            // The holder is kept as the row's tag, so a recycled row skips the findViewById
            // lookups.
            row.setTag(holder);
        } else {
            holder = (TicketDelegateArrayAdapter.ViewHolder)row.getTag();
        }

        // Set on every bind rather than only at inflation, so recycled rows are reset too.
        holder.client_star.setVisibility(View.GONE);

        holder.name.setText(users.get(position).getName());
        // Concatenating with an empty string hands setText a text value, so the id appears as
        // digits instead of being looked up as a string resource id.
        holder.ticket_client_id.setText(""+users.get(position).getId());

        return row;
    }

    class ViewHolder
    {
        TextView name;
        ImageView tick;
        ImageView client_star;
        LinearLayout linearLayout;
        TextView ticket_client_id;
    }
}
