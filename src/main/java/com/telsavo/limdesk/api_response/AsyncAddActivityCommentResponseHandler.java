/*
 * Handles the server reply to adding a comment on an activity. On an "ok" status it builds the
 * comment from the reply, attributes it to the logged-in user and stores it under the reply's
 * activity_id. It then updates the time difference from the reply's datetime and reports
 * API_RESPONSE_OK with that id in arg1. Other statuses report API_RESPONSE_INVALID_DATA with the
 * errors object. Any exception while parsing or storing reports API_RESPONSE_ERROR.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncAddActivityCommentResponseHandler extends AsyncHttpResponseHandler
{
    Handler handler;
    Context context;

    public AsyncAddActivityCommentResponseHandler (Context context, Handler handler)
    {
        this.handler = handler;
        this.context = context;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {

        try
        {
            // A null body makes this constructor throw, which lands in the catch and is reported
            // as API_RESPONSE_ERROR.
            String str = new String(responseBody);

            Limdesk.Log(context, str);
            JSONObject jsonObject = new JSONObject(str);

            if(jsonObject.getString("status").equals("ok"))
            {
                ActivitiesDatabase activitiesDatabase = new ActivitiesDatabase(context);
                UsersDatabase usersDatabase = new UsersDatabase(context);

                ActivityComment activityComment = new ActivityComment(context, jsonObject.getJSONObject("comment"));

                // setUser runs after construction, so the logged-in user replaces whatever user
                // the comment was built with before it is stored.
                activityComment.setUser(usersDatabase.getLoggedUser().getUser());

                activitiesDatabase.addActivityComment(activityComment, jsonObject.getInt("activity_id"));


                Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDatabase);

                activitiesDatabase.close();
                usersDatabase.close();

                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, jsonObject.getInt("activity_id"), 0).sendToTarget();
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

        // A 403 is reported separately as API_RESPONSE_ACCESS_ERROR, with no stack trace logged.
        // All other statuses map to API_RESPONSE_ERROR.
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

            // Logs the body in pieces so long bodies are not cut off by the logcat line limit. The
            // flush check runs before each append, so pieces are 1001 chars: a 2500-char body logs
            // as 1001, 1001 and 498.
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
