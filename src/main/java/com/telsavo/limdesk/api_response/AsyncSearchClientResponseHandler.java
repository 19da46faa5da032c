/*
 * Turns a client-search reply into a list of Client objects and sends it to the caller's Handler
 * as the obj of API_RESPONSE_OK. A non-ok status, an unparsable body or a missing clients array
 * produces API_RESPONSE_ERROR. HTTP failures are mapped to access or generic errors in onFailure.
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncSearchClientResponseHandler extends AsyncHttpResponseHandler {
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


	public AsyncSearchClientResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	Limdesk.Log(context, new String(responseBody));
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
            Log.i("RESPO",jsonObject.toString());
        	if(jsonObject.getString("status").equals("ok"))
			{

                // An empty clients array yields an empty list, which is still reported as success.
                ArrayList<Client> clientArrayList = new ArrayList<Client>();

                // Builds one Client per array element, in array order. If any element fails to
                // parse, the whole search reports an error and no partial list is sent.
                for (int i = 0; i < jsonObject.getJSONArray("clients").length(); i++) {
                    clientArrayList.add(new Client(context, jsonObject.getJSONArray("clients").getJSONObject(i)));

                }
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, clientArrayList).sendToTarget();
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
		// Status 0 is not separated here, so a lost connection arrives as a generic error rather
		// than an internet error.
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
		
		// The body is logged in pieces, with a flush each time the buffer passes 1000 characters,
		// so no log line exceeds 1001 characters.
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
