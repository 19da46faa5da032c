/*
 * Handles the login reply. On an ok status it stores the logged-in user with the server's public
 * and private values, records the server datetime, starts loading the user image and reports
 * success. A non-ok status or unparsable body reports an error. onFailure separates access
 * refusal, a missing connection and other failures.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncLoginResponseHandler extends AsyncHttpResponseHandler{
	Context context;
	Handler handler;
	/**
	 * Created without a Looper argument, so image callbacks from loadUserImage run on the thread
	 * that constructs this response handler.
	 */
	Handler loadImagesHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// onSuccess has already sent 111, so neither image outcome (211, 212) is forwarded.
		}

	};
	
	public AsyncLoginResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	// The body holds the user's private key, so only the status code is logged.
        	Limdesk.Log(context, "File: "+this.getClass().getName()+" StatusCode: "+statusCode);
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
        	// Any status other than ok gives API_RESPONSE_ERROR. So does a missing field or a
        	// non-JSON body, which throws and is handled in the catch.
        	if(jsonObject.getString("status").equals("ok"))
			{
        		UsersDatabase usersDB = new UsersDatabase(context);
				User user = new User(context, jsonObject.getJSONObject("user"));
				usersDB.addLoggedUser(jsonObject.getString("public"), jsonObject.getString("private"), user);
				Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDB);
				Helpers.loadUserImage(context, user, loadImagesHandler);
				usersDB.close();
				// Success is sent before the user image finishes loading, so the receiver cannot
				// rely on the image being ready.
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
			}
			else
			{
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
		Log.i("LOGIN statusCode",""+statusCode);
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
