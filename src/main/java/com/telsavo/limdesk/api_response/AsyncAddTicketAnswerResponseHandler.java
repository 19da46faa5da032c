/*
 * Handles the server reply to posting a ticket answer. On "ok" it builds the answer from the
 * reply's answer object and ticket_id, attributes it to the logged-in user and stores it. It then
 * updates the ticket's answer count, refreshes the time difference and reports API_RESPONSE_OK
 * with the TicketAnswer itself as obj. A non-ok status reports API_RESPONSE_INVALID_DATA with the
 * errors object. Any exception reports API_RESPONSE_ERROR.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddTicketAnswerResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;

    public AsyncAddTicketAnswerResponseHandler(Context context, Handler handler)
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
                TicketsDatabase ticketsDatabase = new TicketsDatabase(context);
                UsersDatabase usersDatabase = new UsersDatabase(context);

                TicketAnswer ticketAnswer = new TicketAnswer(context, jsonObject.getJSONObject("answer"), jsonObject.getInt("ticket_id"));

                // setUser is called after construction, so the logged-in user replaces any user
                // the constructor set from the reply.
                ticketAnswer.setUser(usersDatabase.getLoggedUser().getUser());

                ticketsDatabase.addTicketAnswer(ticketAnswer);

                // The ticket is read back after the answer is stored, so it must already exist
                // locally. If no ticket comes back, the next line throws and the catch reports
                // API_RESPONSE_ERROR even though the answer was saved.
                Ticket ticket  = ticketsDatabase.getTicketById(ticketAnswer.getTicketId(), false);

                // Passes the ticket id together with the count currently stored on the ticket,
                // leaving the new value to incrementAnswersCount.
                ticketsDatabase.incrementAnswersCount(ticketAnswer.getTicketId(), ticket.getNumberOfAnswer());


                Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDatabase);

                ticketsDatabase.close();
                usersDatabase.close();

                // obj carries the stored TicketAnswer, so the receiver gets the answer without
                // reading the database again.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, ticketAnswer).sendToTarget();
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

        // A 403 maps to API_RESPONSE_ACCESS_ERROR; everything else maps to API_RESPONSE_ERROR.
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
