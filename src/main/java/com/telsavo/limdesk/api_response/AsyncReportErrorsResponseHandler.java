/*
 * Handles the reply to an error-report upload. A confirmed ok status clears every stored log entry
 * and reports success. Any other reply, an unparsable body or a network failure reports an error
 * and leaves the stored logs untouched.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.database.LogsDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncReportErrorsResponseHandler extends AsyncHttpResponseHandler {
	Context context;
	Handler handler;
	
	public AsyncReportErrorsResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try
        {
        	Limdesk.Log(context, new String(responseBody));
        	JSONObject jsonObject = new JSONObject(new String(responseBody));
        	// Logs are dropped only after the server confirms, so a failed upload keeps them in
        	// LogsDatabase.
        	if(jsonObject.getString("status").equals("ok"))
			{
        		LogsDatabase logsDatabase = new LogsDatabase(context);
        		logsDatabase.dropAllLogs();
        		logsDatabase.close();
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
		// 403 becomes an access error, and other statuses, including 0, become a generic error.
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
		
		// Chunked logging, for example a 1500-character body prints as 1001 and then 499
		// characters.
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
