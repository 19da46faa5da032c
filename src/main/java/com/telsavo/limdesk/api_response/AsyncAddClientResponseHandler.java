/*
 * Handles the server reply to creating a client. On "ok" it builds a Client from the reply's
 * client object and stores it, marked as added from the clients side. It then refreshes the time
 * difference from datetime and reports API_RESPONSE_OK with the new client id in arg1. A non-ok
 * status yields API_RESPONSE_INVALID_DATA carrying the errors object. Parse or storage exceptions
 * yield API_RESPONSE_ERROR.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddClientResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;

    public AsyncAddClientResponseHandler(Context context, Handler handler)
    {
        this.handler = handler;
        this.context = context;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {

        try
        {
            String str = new String(responseBody);

            Limdesk.Log(context, str);
            JSONObject jsonObject = new JSONObject(str);

            if(jsonObject.getString("status").equals("ok"))
            {
                ClientsDatabase clientsDatabase = new ClientsDatabase(context);

                Client client = new Client(context, jsonObject.getJSONObject("client"));
                // ADD_CLIENT_FROM_CLIENTS tells the clients database which path added the record;
                // the ticket reply handler passes ADD_CLIENT_FROM_TICKETS instead.
                clientsDatabase.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);

                // The clients database is closed before the users database is opened, so only one
                // of them is open at a time.
                clientsDatabase.close();
                UsersDatabase usersDatabase = new UsersDatabase(context);

                Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDatabase);

                usersDatabase.close();

                // The id is read again from the reply's client object rather than from the stored
                // Client, and arg2 carries 0.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, jsonObject.getJSONObject("client").getInt("id"), 0).sendToTarget();
            }
            else
            {
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_INVALID_DATA, jsonObject.getJSONObject("errors")).sendToTarget();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable)
    {
        Limdesk.Log(context, "File: " + getClass().getName() +
                " StatusCode: " + i +
                " responseBody:" + (responseBody != null ? new String(responseBody) : "null"), true);

        if(i == 403)
        {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
        }
        else
        {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
            throwable.printStackTrace();

            Limdesk.Log(context, i+"<-  " + Helpers.throwableToString(throwable));
        }

        if(responseBody != null)
        {
            StringBuilder lines = new StringBuilder();

            for (char b : new String(responseBody).toCharArray())
            {
                // Flushes once the buffer passes 1000 chars, so each piece is 1001 chars. A
                // 1500-char body logs as 1001 then 499, and an empty body logs one empty line.
                if(lines.length() > 1000)
                {
                    Log.i("ERORR", lines.toString());
                    lines.setLength(0);
                }

                lines.append(b);
            }

            Log.i("ERORR", lines.toString());
        }
    }
}
