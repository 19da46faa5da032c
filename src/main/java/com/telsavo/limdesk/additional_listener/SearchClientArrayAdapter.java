/*
 * Shows client search results as rows with a name and an avatar; tapping a row opens that client
 * through OnClientClick with its id. getView fills each row from clients by position. An avatar is
 * a placeholder, bytes cached in Limdesk.loadedClients, or the result of a ClientImageLoader
 * started with this adapter's handler and the row position. The handler later decodes the
 * delivered bytes into whichever visible row now shows that position.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.click.OnClientClick;

import java.util.ArrayList;

public class SearchClientArrayAdapter<T> extends ArrayAdapter<T> {
    Activity activity;
    T[] items;
    ArrayList<Client> clients;

    /**
     * Ids from arg2 of handler messages whose avatar was drawn into a visible row, kept without
     * duplicates.
     */
    ArrayList<Integer> shownAvatarIds;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // obj: bajty awatara, arg1: pozycja na liście
            byte[] bytes = (byte[]) msg.obj;
            ListView search_listview = (ListView) activity.findViewById(R.id.search_listview);
            // ListView children cover only the visible rows, so the list position is shifted by
            // the first visible one. For example, arg1 = 12 with first visible 9 gives child 3. A
            // row scrolled off screen gives null, and that avatar is not drawn.
            View search_listview_item = search_listview.getChildAt(msg.arg1 - search_listview.getFirstVisiblePosition());
            if (search_listview_item != null) {
                ImageView iv = (ImageView) search_listview_item.findViewById(R.id.client_avatar);
                iv.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));

                if(!shownAvatarIds.contains(msg.arg2)) shownAvatarIds.add(msg.arg2);

                Log.i("IGS", "AAAAAAA TO " + msg.arg2);
            }

        }

    };

    public SearchClientArrayAdapter(Activity activity, T[] items, ArrayList<Client> clients) {
        super(activity, R.layout.search_clients_listview_item, items);

        this.activity = activity;
        this.items = items;
        this.clients = clients;

        shownAvatarIds = new ArrayList<>();


        Log.i("LISS", "CREATE");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Rows are reused without a holder, so the three views are looked up again on every
            // call.
            convertView = inflater.inflate(R.layout.search_clients_listview_item, null);
        }

        LinearLayout search_client = (LinearLayout) convertView.findViewById(R.id.search_client);
        ImageView client_avatar = (ImageView) convertView.findViewById(R.id.client_avatar);
        TextView client_name = (TextView) convertView.findViewById(R.id.client_name);

        client_name.setText(clients.get(position).getName());
        // A new listener is set on every bind, so a recycled row opens the client now at this
        // position rather than the earlier one.
        search_client.setOnClickListener(new OnClientClick(activity, clients.get(position).getId()));

        Log.i("ISSS", position + " " + shownAvatarIds.contains(clients.get(position)));
        if (!shownAvatarIds.contains(clients.get(position))) {
            // Clients with no avatar get the placeholder. Avatars already in Limdesk.loadedClients
            // are decoded directly. Otherwise the placeholder is shown and a loader is started,
            // which reports back to the handler with this position.
            if (!clients.get(position).isAvatar())
                client_avatar.setImageResource(R.drawable.avatar_none);
            else if (Limdesk.loadedClients.containsKey(clients.get(position).getId())) {
                byte[] bytes = Limdesk.loadedClients.get(clients.get(position).getId());
                client_avatar.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
            } else {
                client_avatar.setImageResource(R.drawable.avatar_none);
                // The loader receives the handler and the position, so its result reaches
                // handleMessage with this position in arg1.
                new ClientImageLoader(activity, clients.get(position), handler, position);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.i("LISTVIEW", "DATACHANGED");
    }
}
