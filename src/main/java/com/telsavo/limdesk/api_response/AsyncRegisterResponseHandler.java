/*
 * Reports the outcome of a registration request to the caller's Handler, and nothing is stored
 * locally. Only a JSON body whose status is ok yields API_RESPONSE_OK, and every other outcome
 * yields an error code.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncRegisterResponseHandler extends AsyncHttpResponseHandler{
	Context context;
	Handler handler;
	
	public AsyncRegisterResponseHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	// A null or non-JSON body, or one without a status field, throws and is reported as
        	// API_RESPONSE_ERROR by the catch.
        	Limdesk.Log(context, new String(responseBody));
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
			if (jsonObject.getString("status").equals("ok")) {
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
			} else {
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			}
         
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Limdesk.Log(context, Helpers.throwableToString(e));
            handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
        }
    }
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Limdesk.Log(context, "File: "+this.getClass().getName()+" StatusCode: "+statusCode+" responseBody:"+(responseBody!=null?(new String(responseBody)):"null") ,true);
		// 403 becomes an access error and status 0 (no HTTP response) an internet error. Anything
		// else is a generic error, with the body logged whole in one call.
		if(statusCode == 403)
		{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		}
		else if(statusCode == 0)
		{
			handler.obtainMessage(LimdeskAPI.API_INTERNET_ERROR).sendToTarget();
		}
		else
		{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode+"<-  "+Helpers.throwableToString(error));
			if(responseBody!=null){
				Log.i("ERORR",(new String(responseBody)));
			}
		}
    }


}
