/*
 * Turns one page of the activities feed into local rows and reports when the page is ready.
 * onSuccess hands the body to a new thread. That thread stores each activity and any ticket it
 * carries, stores each listed client and asks Helpers to load that client's image, with
 * loadImagesHandler as the reply target. loadImagesHandler counts the replies and sends
 * API_RESPONSE_OK to the caller's handler once the count reaches imagesToLoad. Exceptions send
 * API_RESPONSE_ERROR instead, and onFailure reports HTTP errors.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeBoard;
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAllActivitiesResponseHandler extends AsyncHttpResponseHandler {

	Handler handler;
	/**
	 * Each instance counts its own page, so a new page request does not disturb one still loading.
	 */
	private int imagesToLoad=0;
	private int loadedImages=0;
	Context context;
	/**
	 * False for a first or refreshed page, which clears the stored activities and comments before
	 * adding rows; true appends a further page to what is stored.
	 */
	boolean more;
	/**
	 * Optional listener, never assigned inside this class; when set, it gets message 111 for each
	 * LOADED_IMAGE reply.
	 */
	Handler imageLoadedHandler;

	public AsyncAllActivitiesResponseHandler(Context context, Handler handler, boolean more) {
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

			// Parsing and database writes run on this new thread so the HTTP callback returns at
			// once; results reach the caller only as handler messages.
			public void run() {
				try {
					Limdesk.Log(context, new String(responseBody));
					ActivitiesDatabase activitiesDB = new ActivitiesDatabase(context);
					ClientsDatabase clientsDB = new ClientsDatabase(context);
					TicketsDatabase ticketsDB = new TicketsDatabase(context);
					if(!more)activitiesDB.dropAllActivities();
					if(!more)activitiesDB.dropAllActivityComment();
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// Paging state goes into static fields on HomeBoard, where later requests can
					// read which page was loaded out of how many.
					HomeBoard.on_page=jsonObject.getInt("on_page");
					HomeBoard.total_pages=jsonObject.getInt("total_pages");
					JSONArray jsonActivitiesArray = jsonObject.getJSONArray("activities");
					JSONArray jsonClientsArray = jsonObject.getJSONArray("clients");
					JSONObject jsonActivityObject;
					JSONObject jsonClientObject;
					Activity currentActivity;
					Client client;
					for (int i = 0; i < jsonActivitiesArray.length(); i++) {
						jsonActivityObject = jsonActivitiesArray.getJSONObject(i);
						currentActivity = new Activity(context, jsonActivityObject);
						activitiesDB.addActivity(currentActivity);
						// Only activities that carry a ticket also write to the tickets table,
						// tagged as coming from activities.
						if (!currentActivity.isTicketEmpty())
							ticketsDB.addTicket(currentActivity.getTicket(), TicketsDatabase.ADD_TICKET_FROM_ACTIVITIES);
					}
					// one extra slot for the message sent after the loop
					imagesToLoad+=jsonClientsArray.length()+1;
					for (int i = 0; i < jsonClientsArray.length(); i++) {
						jsonClientObject = jsonClientsArray.getJSONObject(i);
						client = new Client(context, jsonClientObject);
						clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_ACTIVITIES);
						Helpers.loadClientImage(context,client,loadImagesHandler);
					}
					// This closing message fills the extra slot, so a page with no clients still
					// completes: imagesToLoad is 1, this message makes loadedImages 1 and OK is
					// sent. With 2 clients, imagesToLoad is 3 and OK follows whichever of the
					// three replies arrives last.
					loadImagesHandler.obtainMessage(ClientImageLoader.LOADED_IMAGE).sendToTarget();
					clientsDB.close();
					ticketsDB.close();
					activitiesDB.close();

					UsersDatabase usersDB = new UsersDatabase(context);
					// The server's datetime object is passed, with the users table, to
					// Limdesk.setDateDiff.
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

	/**
	 * Built with the no-argument Handler constructor, so it handles messages on the Looper of the
	 * thread that creates this object; the counters are only incremented here.
	 */
	Handler loadImagesHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case ClientImageLoader.LOADED_IMAGE:
					loadedImages++;
					// LOADED_IMAGE also pings the optional imageLoadedHandler, while NONE_IMAGE
					// only counts.
					if(imageLoadedHandler!=null) imageLoadedHandler.obtainMessage(111).sendToTarget();
					break;
				case ClientImageLoader.NONE_IMAGE:
					loadedImages++;
					break;
			}
			Limdesk.Log(context,"Activities - loadedImages="+loadedImages+" imagesToLoad="+imagesToLoad);
			// OK fires on the reply that makes the two counts equal; later replies push
			// loadedImages past imagesToLoad and send nothing more.
			if(loadedImages == imagesToLoad) handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
		}
	};

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// called when response HTTP status is "4XX" or "5XX"
		if (responseBody != null) Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + new String(responseBody), true);
		else Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + "null", true);

		// A 403 is reported as API_RESPONSE_ACCESS_ERROR without logging the throwable; every
		// other failure sends API_RESPONSE_ERROR and logs the stack trace.
		if(statusCode == 403) handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		else{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
		}
	}
}
