/*
 * Replaces the stored user list with the server's list and reports when each user's image step has
 * answered. Unlike the paged handlers, onSuccess works directly on the HTTP callback thread and
 * always drops all users first. Each user is stored and passed to Helpers.loadUserImage with
 * loadImagesHandler as the reply target. That handler counts replies and sends API_RESPONSE_OK to
 * the caller's handler when they equal imagesToLoad. Exceptions send API_RESPONSE_ERROR, and
 * onFailure sends API_RESPONSE_ACCESS_ERROR for 403 or API_RESPONSE_ERROR otherwise.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAllUsersResponseHandler extends AsyncHttpResponseHandler {

	Handler handler;
	private int imagesToLoad=0;
	private int loadedImages=0;
	Context context;
	/**
	 * Optional listener, never assigned inside this class; when set, it gets message 111 for each
	 * LOADED_IMAGE reply.
	 */
	Handler imageLoadedHandler;

	public AsyncAllUsersResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		imagesToLoad=0;
		loadedImages=0;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// called when response HTTP status is "200 OK"
		try {
			Limdesk.Log(context, new String(responseBody));
			UsersDatabase usersDB = new UsersDatabase(context);
			// There is no paging here: every success empties the users table before the new list
			// is stored.
			usersDB.dropAllUsers();
			JSONObject jsonObject = new JSONObject(new String(responseBody));
			JSONArray jsonUsersArray = jsonObject.getJSONArray("users");
			// One message is expected per user. With zero users none arrives, so 111 is sent here.
			imagesToLoad=jsonUsersArray.length();
			if(jsonUsersArray.length()==0)handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
			JSONObject jsonUserObject;
			User user;
			for (int i = 0; i < jsonUsersArray.length(); i++) {
				jsonUserObject = jsonUsersArray.getJSONObject(i);
				user = new User(context, jsonUserObject);
				usersDB.addUser(user);
				// For example, 3 users give imagesToLoad 3, and the third counted reply triggers
				// OK.
				Helpers.loadUserImage(context, user, loadImagesHandler);
			}
			usersDB.close();
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it handles messages on the Looper of the
	 * thread that creates this object; the counters change only here.
	 */
	Handler loadImagesHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case ClientImageLoader.LOADED_IMAGE:
					loadedImages++;
					if(imageLoadedHandler!=null) imageLoadedHandler.obtainMessage(111).sendToTarget();
					break;
				case ClientImageLoader.NONE_IMAGE:
					loadedImages++;
					break;
			}
			Limdesk.Log(context,"Users - loadedImages="+loadedImages+" imagesToLoad="+imagesToLoad);
			// OK is sent on the reply that makes the counts equal; replies beyond that are only
			// logged.
			if(loadedImages == imagesToLoad) handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
		}
	};

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// called when response HTTP status is "4XX" or "5XX"
		if (responseBody != null) Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + new String(responseBody), true);
		else Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + "null", true);

		if(statusCode == 403) handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		else{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
		}
	}
}
