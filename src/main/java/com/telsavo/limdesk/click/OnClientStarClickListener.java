/*
 * Updates a client's star in the local controller first, then sends the star change to the server,
 * passing the view and handler on to the update call.
 */
package com.telsavo.limdesk.click;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.loopj.android.http.RequestParams;

public class OnClientStarClickListener implements View.OnClickListener {
    Context context;
    Client client;
    Handler handler;

    public OnClientStarClickListener(Context context, Client client, Handler handler){
        this.context = context;
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        Limdesk.clientController.setClientStar(client,(ImageView) view,true);

        RequestParams params = new RequestParams();
        params.put("id", client.getId());
        params.put("action", 1);
        // The sent value is 0 when isStar() is true at this point and 1 otherwise, read after the
        // controller call above has run.
        params.put("value", (client.isStar() ? 0 : 1));
        LimdeskAPI.updateClient(context, handler, params, view);
    }

}
