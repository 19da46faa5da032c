/*
 * Handles the reply to a ticket update request. On "ok" it applies the action named in the reply
 * (state change, star, or read-and-visited) to the local ticket row, then posts success with the
 * ticket id and the view that started the request. A non-ok status posts the reply's errors
 * object. Parse exceptions and HTTP failures post plain errors, and a 403 goes out as an access
 * error.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncUpdateTicketResponseHandler extends AsyncHttpResponseHandler {
    Context context;
    View view;
    Handler handler;

    public AsyncUpdateTicketResponseHandler(Context context, Handler handler, View view) {
        this.handler = handler;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            Limdesk.Log(context, new String(responseBody));
            JSONObject object = new JSONObject(new String(responseBody));
            // The tickets database is opened only for "ok" replies, so the error branch has
            // nothing to close.
            if (object.getString("status").equals("ok")) {
                TicketsDatabase ticketDB = new TicketsDatabase(context);
                // Unlike the client handler, an "ok" reply here must contain "action", or getInt
                // throws into the catch. An action value other than 0 to 2 changes nothing but
                // still reports success.
                switch (object.getInt("action")) {
                    case 0:// change state
                        // "value" is the new state for action 0 or the star flag for action 1.
                        // Action 2 needs only "ticket_id".
                        ticketDB.changeState(object.getInt("ticket_id"), object.getInt("value"));
                        break;
                    case 1:// set star
                        ticketDB.setStar(object.getInt("ticket_id"), object.getInt("value"));
                        break;
                    case 2:// set as read by consultant and visited
                        ticketDB.readAndVisit(object.getInt("ticket_id"));
                        break;
                }
                ticketDB.close();
                // arg1 is the ticket id and obj is the originating view, so the caller can refresh
                // that row.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, object.getInt("ticket_id"), 0, view).sendToTarget();
            } else {
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR, object.getJSONObject("errors")).sendToTarget();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Limdesk.Log(context, "File: " + getClass().getName()+" StatusCode: " + String.valueOf(statusCode)  +" responseBody:" + (responseBody != null ? new String(responseBody) : "null"), true);

        // A 403 posts only the access-error message. In this handler the response body is dumped
        // in chunks only for other statuses.
        if (statusCode == 403) {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
            error.printStackTrace();
            Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
            if (responseBody != null) {
                StringBuilder sb = new StringBuilder();
                for (char b : new String(responseBody).toCharArray()) {
                    // The length check runs before each append, so the logged chunks are 1001
                    // characters long. A 2100-character body is logged as 1001, 1001 and 98.
                    if (sb.length() > 1000) {
                        Log.i("ERORR", sb.toString());
                        sb.setLength(0);
                    }
                    sb.append(b);
                }
                Log.i("ERORR", sb.toString());
            }
        }

    }
}
