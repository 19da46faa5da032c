/*
 * Lists users a ticket can be assigned to, one row per user with a name, an id and a tick mark.
 * Rows come from users by position, while items only sets the row count, so users must hold at
 * least items.length entries. A tick shows where the user's id is in assignTo.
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

public class TicketAssignToArrayAdapter<T> extends ArrayAdapter<T> {
    Activity activity;
    T[] items;
    String phrase;
    ArrayList<User> users;
    /**
     * Ids of the selected users. The field holds the caller's list by reference, so changes the
     * caller makes show on the next getView.
     */
    ArrayList<Integer> assignTo;

    ViewHolder holder;


    public TicketAssignToArrayAdapter(Activity activity, T[] items, String phrase, ArrayList<User> users, ArrayList<Integer> assignTo) {
        super(activity, R.layout.alert_ticket_conversation_post_configure_item, items);

        this.activity = activity;
        this.items = items;
        this.phrase = phrase;
        this.users = users;
        this.assignTo = assignTo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alert_ticket_conversation_delegate_item, null);
            holder = new ViewHolder();

            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ticket_delegate_client_layout);
            holder.client_star = (ImageView) convertView.findViewById(R.id.client_star);
            holder.name = (TextView) convertView.findViewById(R.id.ticket_delegate_client_name);
            holder.tick = (ImageView) convertView.findViewById(R.id.ticket_delegate_client_checkbox);
            holder.ticket_client_id = (TextView) convertView.findViewById(R.id.ticket_client_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The star view belongs to the delegate row layout that is shared with clients, and it is
        // hidden for users.
        holder.client_star.setVisibility(View.GONE);
        holder.name.setText(users.get(position).getName());
        holder.ticket_client_id.setText("" + users.get(position).getId());

        // Both branches set visibility, so a recycled row never keeps the tick from its previous
        // user. INVISIBLE keeps the tick's space, so names stay aligned.
        if(assignTo.contains(users.get(position).getId())) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);

        // With no selection the row at position 1, the second row, is ticked. For three users and
        // an empty assignTo, only row 1 shows a tick.
        if(assignTo.size() == 0 && position == 1) {
            holder.tick.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView client_star;
        TextView name;
        ImageView tick;
        TextView ticket_client_id;
    }
}
