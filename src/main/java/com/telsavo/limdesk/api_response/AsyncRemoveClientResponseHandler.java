/*
 * Finishes a client removal. Once the server confirms with status ok, it records the server
 * datetime and deletes the client whose id was given at construction from the local database, then
 * reports success. Any other status or a failure leaves the local client in place and reports an
 * error.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncRemoveClientResponseHandler extends AsyncHttpResponseHandler {
	Context context;
	Handler handler;
	/**
	 * Id of the client to delete locally, so each removal request needs its own handler instance.
	 */
	int clientId;
	
	public AsyncRemoveClientResponseHandler(Context context, Handler handler, int clientId) {
		this.handler = handler;
		this.context = context;
		this.clientId = clientId;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	Limdesk.Log(context, new String(responseBody));
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
        	if(jsonObject.getString("status").equals("ok"))
			{
        		UsersDatabase usersDB = new UsersDatabase(context);
				Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDB);
				usersDB.close();
        		ClientsDatabase clientsDB = new ClientsDatabase(context);
				clientsDB.removeClient(clientId);
				clientsDB.close();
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
		// Status 0 is not singled out here, so a lost connection arrives as a generic error.
		if(statusCode == 403)
		{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		}
		else
		{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode+"<-  "+Helpers.throwableToString(error));
		}
		
		// Logs the body in chunks, flushing whenever the buffer passes 1000 characters, so each
		// log line holds at most 1001 characters.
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
