/*
 * Stores one page of tickets plus the clients they reference, and reports when the client images
 * are done. onSuccess moves the work to a new thread. Unless more is set, that thread drops
 * tickets stored from the tickets list, then stores each ticket. It also stores each client and
 * asks Helpers to load its image, with loadImagesHandler as the reply target. loadImagesHandler
 * counts replies and sends API_RESPONSE_OK to the caller's handler once they equal imagesToLoad;
 * exceptions send API_RESPONSE_ERROR, and onFailure reports HTTP errors.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.ClientImageLoader;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeTickets;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAllTicketsResponseHandler extends AsyncHttpResponseHandler {

	Handler handler;
	private int imagesToLoad=0;
	private int loadedImages=0;
	Context context;
	/**
	 * False replaces the tickets stored from the tickets list; true appends another page.
	 */
	boolean more;

	public AsyncAllTicketsResponseHandler(Context context, Handler handler, boolean more) {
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
			// Parsing and database writes run on this new thread, so the HTTP callback returns at
			// once.
			public void run(){
				try {
					Limdesk.Log(context, new String(responseBody));
					TicketsDatabase ticketsDB = new TicketsDatabase(context);
					ClientsDatabase clientsDB = new ClientsDatabase(context);
					// Only tickets tagged as coming from the tickets list are dropped; tickets
					// written by the activities page stay.
					if (!more) ticketsDB.dropAllTicketsFrom(TicketsDatabase.ADD_TICKET_FROM_TICKETS);
					JSONObject jsonObject= new JSONObject(new String(responseBody));
					// Paging state goes into static fields on HomeTickets for later requests to
					// read.
					HomeTickets.on_page=jsonObject.getInt("on_page");
					HomeTickets.total_pages=jsonObject.getInt("total_pages");
					JSONArray jsonTicketsArray = jsonObject.getJSONArray("tickets");
					JSONArray jsonClientsArray = jsonObject.getJSONArray("clients");
					JSONObject jsonClientObject;
					Ticket currentTicket;
					for(int i=0; i<jsonTicketsArray.length();i++){
						jsonClientObject = jsonTicketsArray.getJSONObject(i);
						currentTicket = new Ticket(context,jsonClientObject);
						ticketsDB.addTicket(currentTicket, TicketsDatabase.ADD_TICKET_FROM_TICKETS);
					}
					// Unlike the activities page, no extra slot is added. With zero clients no
					// image message arrives, so 111 is sent after the loop instead.
					imagesToLoad+=jsonClientsArray.length();
					Client client;
					for (int i = 0; i < jsonClientsArray.length(); i++) {
						jsonClientObject = jsonClientsArray.getJSONObject(i);
						client = new Client(context, jsonClientObject);
						clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_TICKETS);
						// Each client adds one expected reply; with 2 clients, OK follows the
						// second counted reply.
						Helpers.loadClientImage(context, client, loadImagesHandler);
					}
					// This check matters only when no client was listed; otherwise completion
					// comes from loadImagesHandler.
					if(jsonClientsArray.length()==0)handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
					ticketsDB.close();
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
					// Both codes only count here; no listener is notified, unlike the activities,
					// clients and users handlers.
					loadedImages++;
					break;
				case ClientImageLoader.NONE_IMAGE:
					loadedImages++;
					break;
			}
			Limdesk.Log(context,"Tickets - loadedImages="+loadedImages+" imagesToLoad="+imagesToLoad);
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
