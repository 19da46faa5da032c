/*
 * Handles the reply to a request for one client. It stores the client, replaces its guard links in
 * ClientsDatabase and removes its entry from Limdesk.loadedClients, then waits for the avatar step
 * before reporting. A client without an avatar triggers loadImagesHandler at once with NONE_IMAGE;
 * otherwise a ClientImageLoader is given that handler. The handler rereads the client from the
 * database and posts it with API_RESPONSE_OK, while exceptions and HTTP failures post
 * API_RESPONSE_ERROR, or API_RESPONSE_ACCESS_ERROR for a 403.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncGetClientResponseHandler extends AsyncHttpResponseHandler {
	Handler handler;
	Context context;
	/**
	 * Set in onSuccess before the avatar step; loadImagesHandler reads its id to reload the client
	 * from the database.
	 */
	Client client;

	public AsyncGetClientResponseHandler(Context c, Handler h) {
		handler = h;
		context = c;
	}

	@Override
	public void onSuccess(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody) {
		try {
			Limdesk.Log(context,new String(mResponseBody));
		
			ClientsDatabase clientsDB = new ClientsDatabase(context);
			final JSONObject jsonObject = new JSONObject(new String(
					mResponseBody));
			JSONObject jsonClientObject = jsonObject.getJSONObject("client");
			Client client = new Client(context, jsonClientObject);
			clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
			// Old guard links are dropped first, so the stored set matches the reply and guards
			// removed on the server do not linger.
			clientsDB.dropClientGuardsByClient(client.getId());
			for (User g : client.getGuards()) {
				clientsDB.addClientGuard(client.getId(), g.getId());
			}
		
			this.client = client;
			// Removes any entry kept under this client's id in Limdesk.loadedClients.
			if (Limdesk.loadedClients.containsKey(this.client
					.getId()))
				Limdesk.loadedClients.remove(Integer.valueOf(this.client.getId()));

			// Posting NONE_IMAGE through the same handler gives both cases a single reporting
			// path.
			if (!client.isAvatar()) {
				loadImagesHandler.obtainMessage(ClientImageLoader.NONE_IMAGE)
						.sendToTarget();
			} else {
				new ClientImageLoader(context, client, loadImagesHandler);
			}
			clientsDB.close();

			UsersDatabase usersDB = new UsersDatabase(context);
			Limdesk.setDateDiff(context,
					jsonObject.getJSONObject("datetime"), usersDB);
			usersDB.close();
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context,Helpers.throwableToString(e));
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}

	}

	Handler loadImagesHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// The client is reread on every message, so the OK carries the stored row rather than
			// the parsed object.
			ClientsDatabase clients = new ClientsDatabase(context);
			client = clients.getClientById(client.getId());
			clients.close();
			switch (message.what) {
			case ClientImageLoader.LOADED_IMAGE:
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, client).sendToTarget();
				break;
			// Both outcomes send the same OK, so a client without an avatar is not treated as an
			// error.
			case ClientImageLoader.NONE_IMAGE:
				handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, client).sendToTarget();
				break;
			}
		}
	};

	@Override
	public void onFailure(int mStatusCode, Header[] mHeaders,
			byte[] mResponseBody, Throwable mError) {
		Limdesk.Log(context,"File: "+getClass().getName()+" StatusCode: "+mStatusCode+" responseBody:"+(mResponseBody != null ? new String(mResponseBody) : "null"),true);
		// A 403 gets its own message code and skips the stack trace and body logging done for
		// other codes.
		if(mStatusCode==403){
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		}else{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			mError.printStackTrace();
			Limdesk.Log(context, mStatusCode + "<-  "+Helpers.throwableToString(mError));
			if(mResponseBody!=null)
				Log.i("ERORR", new String(mResponseBody));
		}
	}

}
