/*
 * Handles the server's reply to a request that deletes one response template. On a reply whose
 * status is "ok" it removes the template with the stored id from the local
 * ResponseTemplatesDatabase and posts API_RESPONSE_OK to the caller's Handler. Any other status
 * posts API_RESPONSE_ERROR carrying the reply's "errors" object. Parsing or database exceptions
 * and HTTP failures also end in an error message, and a 403 failure is reported as
 * API_RESPONSE_ACCESS_ERROR instead.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncDeleteResponseTemplatesResponseHandler extends
		AsyncHttpResponseHandler {
	Handler handler;
	Context context;
	/**
	 * Id of the template to drop from the local table; it is used only once the server confirms
	 * the delete.
	 */
	int id;

	public AsyncDeleteResponseTemplatesResponseHandler(Context c, Handler h,
			int id) {
		handler = h;
		context = c;
		this.id = id;
	}

	@Override
	public void onSuccess(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody) {
		try {
			Limdesk.Log(context, new String(mResponseBody));
			final JSONObject jsonObject = new JSONObject(new String(
					mResponseBody));
			Log.i("RESPO", jsonObject.toString());
			ResponseTemplatesDatabase rpDB = new ResponseTemplatesDatabase(
					context);

			// The local row is dropped only after the server reports "ok", so a refused delete
			// leaves the cached template in place; a reply without "status" makes getString throw
			// into the catch block.
			if (jsonObject.getString("status").equals("ok")) {
				rpDB.dropResponseTemplate(id);
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
			} else {
				// If "errors" is missing, getJSONObject throws before this send, and the catch
				// block sends a plain API_RESPONSE_ERROR instead.
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR, jsonObject.getJSONObject("errors"))
						.sendToTarget();

			}
			rpDB.close();
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}

	}

	@Override
	public void onFailure(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody, Throwable mError) {
		Limdesk.Log(context,"File: "+getClass().getName()+" StatusCode: "+mStatusCode+" responseBody:"+(mResponseBody != null ? new String(mResponseBody) : "null"),true);
		// For a 403 only the first log line is written; the stack trace and the status line are
		// logged for other codes.
		if(mStatusCode==403){
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		}else{
		handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		mError.printStackTrace();
		Limdesk.Log(context, mStatusCode + "<-  "+Helpers.throwableToString(mError));
		}
		// The body is logged in chunks: the builder is flushed once it holds more than 1000
		// characters, so each Log.i call carries at most 1001, e.g. a 2500-character body gives
		// chunks of 1001, 1001 and 498.
		if(mResponseBody!=null){
			StringBuilder sb=new StringBuilder();
			for (char b : new String(mResponseBody).toCharArray()) {
				if(sb.length()>1000){
					Log.i("ERORR", sb.toString());
					sb.setLength(0);
				}
				sb.append(b);
			}
			Log.i("ERORR", sb.toString());
		}
	}

}
