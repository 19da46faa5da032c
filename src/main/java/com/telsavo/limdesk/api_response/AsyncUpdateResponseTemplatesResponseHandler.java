/*
 * Handles the reply to a response template update request. On "ok", the template stored under the
 * caller's id is removed, the template from the reply is added, and success is posted to the
 * caller's Handler. A non-ok status posts the reply's errors object. Exceptions and HTTP failures
 * post plain errors, and a 403 goes out as an access error.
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

public class AsyncUpdateResponseTemplatesResponseHandler extends AsyncHttpResponseHandler {
    Context context;
    Handler handler;
    /**
     * Id of the template being updated, supplied by the caller. It is used to drop the old row
     * because the reply's template is added as a new row, not merged into the old one.
     */
    int id;

    public AsyncUpdateResponseTemplatesResponseHandler(Context context, Handler handler, int id) {
        this.handler = handler;
        this.context = context;
        this.id = id;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            Limdesk.Log(context, new String(responseBody));
            JSONObject object = new JSONObject(new String(responseBody));
            Log.i("RESPO", object.toString());
            ResponseTemplatesDatabase rpDB = new ResponseTemplatesDatabase(context);
            if (object.getString("status").equals("ok")) {

                // The drop happens before the add, so only one copy remains. If the reply has no
                // "responseTemplate" object, getJSONObject throws after the drop and the catch
                // reports an error.
                rpDB.dropResponseTemplate(id);
                rpDB.addResponseTemplate(new ResponseTemplate(context, object.getJSONObject("responseTemplate")));

                // This success message carries no id or object. The caller is only told that the
                // update went through.
                handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
            } else {
                // A non-ok reply without an "errors" key throws here and is reported by the catch
                // as a plain error.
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
        Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + String.valueOf(statusCode) + " responseBody:" + (responseBody != null ? new String(responseBody) : "null"), true);

        // A 403 sends only the access-error message. Every other status also logs the stack trace.
        if (statusCode == 403) {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
            error.printStackTrace();
            Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
        }
        // Logs the body in chunks of just over 1000 characters.
        if (responseBody != null) {
            StringBuilder sb = new StringBuilder();
            for (char b : new String(responseBody).toCharArray()) {
                // Logs the body in pieces of 1001 characters, plus a final remainder. An empty
                // body produces one empty log line.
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
