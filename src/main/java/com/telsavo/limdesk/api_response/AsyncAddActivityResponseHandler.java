/*
 * Handles the server reply to adding an activity. An "ok" status only refreshes the stored time
 * difference from the reply's datetime and reports API_RESPONSE_OK with no payload; nothing about
 * the activity is stored here. Other statuses pass the errors object as API_RESPONSE_INVALID_DATA.
 * A null or unparsable body, or a missing field, goes to the catch and reports API_RESPONSE_ERROR.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddActivityResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;

    public AsyncAddActivityResponseHandler(Context context, Handler handler)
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
                UsersDatabase usersDatabase = new UsersDatabase(context);

                Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDatabase);

                // If setDateDiff throws, this close is skipped and the catch reports
                // API_RESPONSE_ERROR instead of OK.
                usersDatabase.close();

                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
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

        // A 403 maps to API_RESPONSE_ACCESS_ERROR. Any other status maps to API_RESPONSE_ERROR
        // plus a logged stack trace.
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
            // Unlike the chunked logging in the other add handlers, the whole body goes to logcat
            // in one call, so a very long body may be truncated there.
            Log.i("ERORR", new String(responseBody));
        }
    }
}
