/*
 * Handles a password-reset reply. An ok status is reported as API_RESPONSE_OK. Any other status is
 * reported as API_RESPONSE_ERROR carrying the server's errors object in obj. onFailure
 * distinguishes access refusal, no connection and other failures.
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
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncResetPasswordResponseHandler extends AsyncHttpResponseHandler {
	Context context;
	Handler handler;
	Client client;
	Handler loadImagesHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, client.getId(), 0).sendToTarget();

		}

	};


	public AsyncResetPasswordResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	Limdesk.Log(context, new String(responseBody));
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
        	if(jsonObject.getString("status").equals("ok"))
			{
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
			}
			else
			{
				// If the body has no errors object, getJSONObject throws and the catch sends a
				// plain API_RESPONSE_ERROR with no obj, so the receiver must allow obj to be null.
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR, jsonObject.getJSONObject("errors")).sendToTarget();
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
		// 403 becomes an access error, status 0 an internet error, and anything else a generic
		// error. The body, when present, is logged in chunks in every case.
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
		}
		
		// Flushes the buffer once it passes 1000 characters, so a 2100-character body prints as
		// 1001, 1001 and 98 characters.
		if(responseBody!=null){
			StringBuilder sb = new StringBuilder();
			for(char b: new String(responseBody).toCharArray())
			{
			    if(sb.length()>1000){
			    	Log.i("ERORR",sb.toString());
			    	sb.setLength(0);
			    }
			    sb.append(b);
			}
			Log.i("ERORR",sb.toString());
			
		}
			
    }
}
