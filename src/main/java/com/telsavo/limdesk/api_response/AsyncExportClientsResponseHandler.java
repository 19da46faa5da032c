/*
 * Handles the server's reply to a client export request and reports the outcome to the caller's
 * Handler. A reply with status "ok" posts API_RESPONSE_OK with the reply's "added" count in arg1.
 * Other statuses, bodies that fail to parse and HTTP failures post API_RESPONSE_ERROR, except a
 * 403 failure, which posts API_RESPONSE_ACCESS_ERROR.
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

public class AsyncExportClientsResponseHandler extends
		AsyncHttpResponseHandler {
	Handler handler;
	Context context;

	public AsyncExportClientsResponseHandler(Context c, Handler h) {
		handler = h;
		context = c;
	}

	@Override
	public void onSuccess(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody) {
		try {
			Limdesk.Log(context, new String(mResponseBody));
			final JSONObject jsonObject = new JSONObject(new String(
					mResponseBody));
			Log.i("jsonObject", jsonObject.toString());
			if (jsonObject.getString("status").equals("ok")) {
				// arg1 carries the "added" count and arg2 is unused at 0; if "added" is absent
				// getInt throws and the catch sends API_RESPONSE_ERROR instead.
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, jsonObject.getInt("added"), 0)
						.sendToTarget();
			} else{
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR)
				.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));

			// Any exception, including a null body or a missing "status" key, ends as an
			// API_RESPONSE_ERROR with no payload.
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}

	}

	@Override
	public void onFailure(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody, Throwable mError) {
		Limdesk.Log(context,"File: "+getClass().getName()+" StatusCode: "+mStatusCode+" responseBody:"+(mResponseBody != null ? new String(mResponseBody) : "null"),true);
		if(mStatusCode==403){
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		}else{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			mError.printStackTrace();
			Limdesk.Log(context, mStatusCode + "<-  "+Helpers.throwableToString(mError));
		}
		// Splits the body so no single Log.i call carries more than 1001 characters; the last
		// partial chunk is flushed after the loop.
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
