/*
 * Handles the server reply to creating a ticket. On "ok" it stores the Ticket built from the
 * reply. If the ticket has a client, it stores that client and hands it to
 * Helpers.loadClientImage, then refreshes the time difference. API_RESPONSE_OK, with the new
 * ticket id in arg1, is sent only from loadImagesHandler. Success is therefore reported once the
 * image step messages that handler, or straight away through the same handler when the ticket has
 * no client. Non-ok statuses report API_RESPONSE_INVALID_DATA with the errors object, and
 * exceptions report API_RESPONSE_ERROR.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddTicketResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;
    /**
     * Set in onSuccess before loadImagesHandler can run. That handler reads the ticket's id, so
     * the field must stay assigned until its message is handled.
     */
    Ticket ticket;

    public AsyncAddTicketResponseHandler(Context context, Handler handler)
    {
        this.handler = handler;
        this.context = context;
    }
    
    // Reports success with the new ticket id once the client image has been handled
    Handler loadImagesHandler = new Handler(){
        // Created as a field initializer with no Looper argument, so it binds to the thread that
        // builds this response handler, which must have a Looper. The content of the incoming
        // message is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, ticket.getId(), 0).sendToTarget();
        }
    };
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        Log.i("ADDTICKETRESPO", "RAZ");

        try
        {
            String str = new String(responseBody);

            Limdesk.Log(context, str);
            JSONObject jsonObject = new JSONObject(str);

            if(jsonObject.getString("status").equals("ok"))
            {
                TicketsDatabase ticketsDatabase = new TicketsDatabase(context);

                ticket = new Ticket(context, jsonObject.getJSONObject("ticket"));

                ticketsDatabase.addTicket(ticket, TicketsDatabase.ADD_TICKET_FROM_TICKETS);

                ClientsDatabase clientsDatabase = new ClientsDatabase(context);
                if(!ticket.isEmptyClient()){
                    // The client comes from the nested ticket.client object and is stored marked
                    // as added from tickets.
                    Client client = new Client(context, jsonObject.getJSONObject("ticket").getJSONObject("client"));

                    clientsDatabase.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_TICKETS);

                    Helpers.loadClientImage(context, client, loadImagesHandler);
                }else{
                    loadImagesHandler.obtainMessage(0).sendToTarget();
                }

                clientsDatabase.close();
                ticketsDatabase.close();

                UsersDatabase usersDatabase = new UsersDatabase(context);

                Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDatabase);

                usersDatabase.close();
            }
            else
            {
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_INVALID_DATA, jsonObject.getJSONObject("errors")).sendToTarget();
            }

            // The raw body is logged a second time here, after either branch has run.
            Limdesk.Log(context, new String(responseBody));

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
            // For non-403 failures the body is also logged whole under ERORR, before the chunked
            // logging below repeats it.
            if(responseBody != null)
            {
                Log.i("ERORR", new String(responseBody));
            }
        }


        if(responseBody != null)
        {
            StringBuilder lines = new StringBuilder();

            for (char b : new String(responseBody).toCharArray())
            {
                // Pieces are flushed at 1001 chars. For example, 3003 chars log as three 1001-char
                // pieces, the last one by the call after the loop.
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
