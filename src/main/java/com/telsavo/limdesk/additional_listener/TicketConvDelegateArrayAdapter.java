/*
 * Shows the clients matching a typed phrase as rows with a star, a name and a client id;
 * TicketAddFilterClientsTextWatcher builds it. The items array only sets the row count. Each row
 * is read from ClientSimple.getFilter(phrase) at the same position, which relies on that filter
 * still returning at least as many clients as items has.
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
import com.telsavo.limdesk.classes.ClientSimple;

public class TicketConvDelegateArrayAdapter<T> extends ArrayAdapter<T> {
    Activity activity;
    T[] items;
    /**
     * The typed text, passed back to ClientSimple.getFilter for every row.
     */
    String phrase;

    ViewHolder holder;


    public TicketConvDelegateArrayAdapter(Activity activity, T[] items, String phrase) {
        super(activity, R.layout.alert_ticket_conversation_post_configure_item, items);

        this.activity = activity;
        this.items = items;
        this.phrase = phrase;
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


        // Starred clients get the filled small star and the others get the empty one. The drawable
        // is set on every bind, so a recycled row never keeps its old icon.
        holder.client_star.setImageDrawable(activity.getResources().getDrawable(ClientSimple.getFilter(phrase).get(position).isStar() ? R.drawable.ticket_star_small : R.drawable.ticket_star_empty_small));

        // getFilter runs again for each field, so filling one row runs the filter three times.
        holder.name.setText(ClientSimple.getFilter(phrase).get(position).getName());
        holder.ticket_client_id.setText("" + ClientSimple.getFilter(phrase).get(position).getId());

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
