/*
 * Handles the server reply to creating a response template. On "ok" it builds a ResponseTemplate
 * from the reply's responseTemplate object, stores it and reports API_RESPONSE_OK. Unlike the
 * other add handlers, a non-ok status is reported as API_RESPONSE_ERROR with the errors object
 * attached, and no time difference is updated.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.ResponseTemplate;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddResponseTemplatesResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;

    public AsyncAddResponseTemplatesResponseHandler (Context context, Handler handler)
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

            // Logs the parsed JSON under the RESPO tag, in addition to the raw string logged
            // above.
            Log.i("RESPO", jsonObject.toString());

            // Opened before the status check, so both branches share it and the single close below
            // covers them; an exception skips that close.
            ResponseTemplatesDatabase responseTemplatesDatabase = new ResponseTemplatesDatabase(context);
            if(jsonObject.getString("status").equals("ok"))
            {
                ResponseTemplate responseTemplate = new ResponseTemplate(context, jsonObject.getJSONObject("responseTemplate"));
                responseTemplatesDatabase.addResponseTemplate(responseTemplate);

                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
            }
            else
            {
                // Receivers can tell this case from a thrown exception only by obj: here it holds
                // the errors object, while the catch sends API_RESPONSE_ERROR with obj null.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR, jsonObject.getJSONObject("errors")).sendToTarget();
            }
            responseTemplatesDatabase.close();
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

        // A 403 becomes API_RESPONSE_ACCESS_ERROR. Other statuses become API_RESPONSE_ERROR, with
        // the throwable's stack trace logged.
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

            // Splits the body into 1001-char pieces so logcat does not truncate it; the last piece
            // holds the remainder.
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
