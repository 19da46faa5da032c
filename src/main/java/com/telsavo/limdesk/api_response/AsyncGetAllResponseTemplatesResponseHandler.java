/*
 * Replaces the local copy of all response templates with the server's list. On status "ok" it
 * empties ResponseTemplatesDatabase, inserts each entry of "responseTemplates", and posts
 * API_RESPONSE_OK to the caller's Handler, while any other status posts API_RESPONSE_ERROR. In
 * both cases the reply's "datetime" object is then passed to Limdesk.setDateDiff. HTTP failures
 * post API_RESPONSE_ACCESS_ERROR for 403, API_RESPONSE_OK for 404 and API_RESPONSE_ERROR
 * otherwise.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.ResponseTemplate;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncGetAllResponseTemplatesResponseHandler extends
		AsyncHttpResponseHandler {
	Handler handler;
	Context context;
	/**
	 * Not assigned in this class, so it is null when sent as the OK message's obj unless other
	 * code sets it.
	 */
	Client client;

	public AsyncGetAllResponseTemplatesResponseHandler(Context c, Handler h) {
		handler = h;
		context = c;
	}

	@Override
	public void onSuccess(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody) {
		try {
			final JSONObject jsonObject = new JSONObject(new String(
					mResponseBody));
			if (jsonObject.getString("status").equals("ok")) {
				JSONArray jsonArray = jsonObject
						.getJSONArray("responseTemplates");
				ResponseTemplatesDatabase respDB = new ResponseTemplatesDatabase(context);
				// All rows are dropped before inserting, so templates removed on the server
				// disappear locally; an exception partway through the loop leaves only the entries
				// inserted so far.
				respDB.dropAllResponseTemplates();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					ResponseTemplate resp = new ResponseTemplate(context, jsonArray
							.getJSONObject(i));
					respDB.addResponseTemplate(resp);
				}
				respDB.close();

				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, client).sendToTarget();
			} else {
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			}
			// Reached after either message has been sent, so a missing "datetime" key leads the
			// catch block to send a further API_RESPONSE_ERROR.
			UsersDatabase usersDB = new UsersDatabase(context);
			Limdesk.setDateDiff(context,
					jsonObject.getJSONObject("datetime"), usersDB);
			usersDB.close();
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
		if(mStatusCode==403){
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		} else if (mStatusCode == 404) {
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
		} else {
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			mError.printStackTrace();
			Limdesk.Log(context, mStatusCode + "<-  "+Helpers.throwableToString(mError));
			if(mResponseBody!=null)
				Log.i("ERORR", new String(mResponseBody));
		}
	}

}
