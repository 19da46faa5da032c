/*
 * Handles the server's reply to a client update request, writes the result into the local clients
 * database and reports back through the caller's Handler. An "ok" reply that has an "action" field
 * changes one flag, star or VIP, and reports success at once. An "ok" reply without "action"
 * stores the full returned client and reports success only after the avatar step has gone through
 * loadImagesHandler. Other statuses, parse exceptions and HTTP failures post error messages, and a
 * 403 is reported separately as an access error.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncUpdateClientResponseHandler extends AsyncHttpResponseHandler {

    Context context;
    Handler handler;
    /**
     * Set only on the full-client path. loadImagesHandler reads its id later, so it has to be
     * assigned before the avatar step starts.
     */
    Client client;
    /**
     * Sent back as the message object of the flag-update success message, so the caller gets the
     * view that started the request.
     */
    View view;

    public AsyncUpdateClientResponseHandler(Context context, Handler handler, View view) {
        this.handler = handler;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            Limdesk.Log(context, new String(responseBody));
            JSONObject object = new JSONObject(new String(responseBody));
            Log.i("RESPO", object.toString());
            ClientsDatabase clientsDB = new ClientsDatabase(context);
            // getString throws if "status" is missing, so a reply without it lands in the catch
            // and posts a plain error.
            if (object.getString("status").equals("ok")) {
                if (object.has("action")) {
                    // An action value other than 1 or 2 changes nothing locally, but still closes
                    // the database and reports success with the id.
                    switch (object.getInt("action")) {
                        case 1: // set star
                            clientsDB.setStar(object.getInt("id"), object.getInt("value"));
                            break;
                        case 2://set VIP
                            clientsDB.setVip(object.getInt("id"), object.getInt("value"));
                            break;
                        default:
                            break;
                    }
                    clientsDB.close();
                    // arg1 carries the updated record's id, arg2 is always 0 and obj is the
                    // originating view.
                    handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, object.getInt("id"), 0, view).sendToTarget();
                } else {

                    // Success is not posted on this path. It is sent later from loadImagesHandler
                    // once the avatar is dealt with.
                    this.client = new Client(context, object.getJSONObject("client"));

                    clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
                    clientsDB.close();
                    // With no avatar, NONE_IMAGE is posted straight to loadImagesHandler, so the
                    // success report goes through the same place on both branches. With an avatar,
                    // ClientImageLoader is given that handler to report through.
                    if (!client.isAvatar()) {
                        loadImagesHandler.obtainMessage(ClientImageLoader.NONE_IMAGE).sendToTarget();
                    } else {
                        new ClientImageLoader(context, client, loadImagesHandler);
                    }
                }
            } else {
                clientsDB.close();
                // The server's "errors" object is passed as obj. A reply with a non-ok status but
                // no "errors" key throws here and falls into the catch.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR, object.getJSONObject("errors")).sendToTarget();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            // Posted with no object, so a caller sees a null obj for parse and processing
            // failures.
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
        }
    }

    // Notifies the caller once the client's avatar has been handled
    Handler loadImagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Reports success whatever the message's what value is. It carries the client's id as
            // arg1 but, unlike the flag path, no view.
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, client.getId(), 0).sendToTarget();
        }
    };

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + String.valueOf(statusCode) + " responseBody:" + (responseBody != null ? new String(responseBody) : "null"), true);

        // A 403 is only reported. The stack trace and the status line are logged only for the
        // other codes.
        if (statusCode == 403) {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
            error.printStackTrace();
            Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
        }
        // Logs the body in chunks. Once a chunk passes 1000 characters it is logged and cleared.
        if (responseBody != null) {
            StringBuilder sb = new StringBuilder();
            for (char b : new String(responseBody).toCharArray()) {
                if (sb.length() > 1000) {
                    Log.i("ERORR", sb.toString());
                    sb.setLength(0);
                }
                sb.append(b);
            }
            // The last partial chunk is logged after the loop. For example, a 2500-character body
            // is logged as 1001, 1001 and 498 characters, because the length check runs before
            // each append.
            Log.i("ERORR", sb.toString());
        }

    }
}
