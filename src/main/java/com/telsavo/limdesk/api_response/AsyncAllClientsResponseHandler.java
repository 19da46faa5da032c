/*
 * Stores one page of the clients list and reports when every client's avatar step has finished.
 * onSuccess moves the work to a new thread. Unless more is set, that thread first removes clients
 * previously stored from this list. It then stores each client, rewrites its guard links, and
 * either reports NONE_IMAGE for a client without an avatar or starts a ClientImageLoader that
 * replies to loadImagesHandler. The caller's handler gets API_RESPONSE_OK when the replies equal
 * imagesToLoad and API_RESPONSE_ERROR on exceptions, and onFailure reports HTTP errors.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeClients;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAllClientsResponseHandler extends AsyncHttpResponseHandler {

	Handler handler;
	private int imagesToLoad=0;
	private int loadedImages=0;
	Context context;
	boolean more;
	Handler imageLoadedHandler;

	public AsyncAllClientsResponseHandler(Context context, Handler handler, boolean more) {
		this.handler = handler;
		this.context = context;
		this.more = more;
		imagesToLoad=0;
		loadedImages=0;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// called when response HTTP status is "200 OK"
		new Thread(new Runnable() {

			public void run() {
				try {
					Limdesk.Log(context, new String(responseBody));
					ClientsDatabase clientsDB = new ClientsDatabase(context);
					// Only rows tagged as coming from the clients list are dropped, so clients
					// stored by the activities or tickets pages survive a refresh.
					if(!more)clientsDB.dropAllClientsFrom(ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					HomeClients.on_page=jsonObject.getInt("on_page");
					HomeClients.total_pages=jsonObject.getInt("total_pages");
					JSONArray jsonClientsArray = jsonObject.getJSONArray("clients");
					// One reply is counted per client: 3 clients give imagesToLoad 3 and OK on the
					// third reply. With zero clients no reply comes, so OK is sent directly on the
					// next line.
					imagesToLoad = jsonClientsArray.length();
					if(jsonClientsArray.length()==0)handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
					JSONObject jsonClientObject;
					Client currentClient;
					for (int i = 0; i < jsonClientsArray.length(); i++) {
						jsonClientObject = jsonClientsArray.getJSONObject(i);
						currentClient = new Client(context, jsonClientObject);
						clientsDB.addClient(currentClient, ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
						// Clients without an avatar still post a reply so that the count can reach
						// imagesToLoad.
						if(!currentClient.isAvatar()) loadImagesHandler.obtainMessage(ClientImageLoader.NONE_IMAGE).sendToTarget();
						else new ClientImageLoader(context, currentClient, loadImagesHandler);

						// Existing guard links are removed before the current guards are added, so
						// a reload neither duplicates links nor keeps guards the server no longer
						// lists.
						clientsDB.dropClientGuardsByClient(currentClient.getId());
						for (User guard: currentClient.getGuards())
						        clientsDB.addClientGuard(currentClient.getId(), guard.getId());
					}
					clientsDB.close();

					UsersDatabase usersDB = new UsersDatabase(context);
					Limdesk.setDateDiff(context,jsonObject.getJSONObject("datetime"),usersDB);
					usersDB.close();
				} catch (Exception e) {
					e.printStackTrace();
					Limdesk.Log(context, Helpers.throwableToString(e));
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
				}
			}
		}).start();
	}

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
			Limdesk.Log(context,"loadedImages="+loadedImages+" imagesToLoad="+imagesToLoad);
			// OK fires on the reply that makes the counts equal; further replies overshoot and
			// send nothing.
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
