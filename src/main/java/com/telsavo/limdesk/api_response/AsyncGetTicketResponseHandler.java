/*
 * Handles the server's reply to a single-ticket request and reports the outcome to the caller's
 * Handler as one message. onSuccess moves the work to a new background thread. If a requested
 * answer is already stored, it replies at once with that stored answer. Otherwise it saves the
 * ticket and any embedded client, reads the ticket back from the database and replies. When a
 * client came along, that reply waits until loadImagesHandler hears the client image is done.
 * onFailure maps HTTP failures to error codes and logs the body.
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
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncGetTicketResponseHandler extends AsyncHttpResponseHandler {
	Context context;
	Handler handler;
	/**
	 * Non-zero selects answer mode, where the reply carries the ticket id in arg1 and the stored
	 * answer in obj instead of the ticket itself.
	 */
	int answerId;
	Ticket currentTicket;
	TicketAnswer ticketAnswer;
	/**
	 * Each instance counts its own images, so overlapping requests do not disturb each other.
	 */
	private int imagesToLoad = 0;
	private int loadedImages = 0;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs this response
	 * handler. It counts finished client images and sends the delayed OK reply once the count
	 * reaches imagesToLoad.
	 */
	Handler loadImagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

				case ClientImageLoader.LOADED_IMAGE:
					loadedImages++;
					break;

				case ClientImageLoader.NONE_IMAGE:
					loadedImages++;
					break;
			}

			Limdesk.Log(context, "Tickets - loadedImages=" + loadedImages + " imagesToLoad=" + imagesToLoad);

			// With one image expected, the first LOADED_IMAGE or NONE_IMAGE makes 1 == 1 and
			// releases the reply. Any other message type leaves loadedImages unchanged.
			if (loadedImages == imagesToLoad) {
				if(answerId!=0){
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentTicket.getId(), 0, ticketAnswer).sendToTarget();
				}else{
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentTicket).sendToTarget();
				}
			}

		}

	};

	public AsyncGetTicketResponseHandler(Context context, Handler handler, int answerId) {
		this.handler = handler;
		this.context = context;
		this.answerId = answerId;
		imagesToLoad = 0;
		loadedImages = 0;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
		// JSON parsing and database writes run on this separate thread, and results return only as
		// messages sent to handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Limdesk.Log(context, new String(responseBody));
					TicketsDatabase ticketsDB = new TicketsDatabase(context);
					ClientsDatabase clientsDB = new ClientsDatabase(context);
					// A requested answer already in the local database is returned without parsing
					// the body, with its ticket id in arg1 and the answer in obj.
					if (answerId != 0 && ticketsDB.isTicketAnswer(answerId)) {
						TicketAnswer ta = ticketsDB.getTicketAnswerById(answerId);
						handler.obtainMessage(LimdeskAPI.API_ALREDY_EXIST, ta.getTicketId(), 0, ta).sendToTarget();
					} else {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						UsersDatabase usersDB = new UsersDatabase(context);
						Limdesk.setDateDiff(context, jsonObject.getJSONObject("datetime"), usersDB);
						usersDB.close();
						JSONObject jsonTicketObject = jsonObject.getJSONObject("ticket");

						// Counted before the client check. It only matters when a client is
						// present, because the no-client path replies directly without waiting.
						imagesToLoad++;
						JSONObject jsonClientObject = jsonTicketObject.optJSONObject("client");

						Ticket addedTicket = new Ticket(context, jsonTicketObject);

						ticketsDB.addTicket(addedTicket, TicketsDatabase.ADD_TICKET_FROM_TICKETS);
						if (answerId != 0)
							ticketAnswer = ticketsDB.getTicketAnswerById(answerId);

						if (jsonClientObject != null) {
							Log.i("ADDED CLIENT FROM TICKET", "TAK");
							Client client = new Client(context, jsonClientObject);
							clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_TICKETS);
							currentTicket = ticketsDB.getTicketById(addedTicket.getId(), true);
							if (answerId != 0)
								ticketAnswer = ticketsDB.getTicketAnswerById(answerId);
							// Image loading finishes asynchronously, so the OK reply for this
							// branch is sent from loadImagesHandler, not here.
							Helpers.loadClientImage(context, client, loadImagesHandler);
						} else {
							if (answerId != 0)
								ticketAnswer = ticketsDB.getTicketAnswerById(answerId);
							currentTicket = ticketsDB.getTicketById(addedTicket.getId(), true);
						}
						// Without a client there is no image to wait for, so the reply is sent
						// from this background thread.
						if (jsonClientObject == null) {
							Log.i("ADDED CLIENT FROM TICKET", "NIE");
							if (answerId != 0) {
								handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentTicket.getId(), 0, ticketAnswer).sendToTarget();
							} else {
								handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentTicket).sendToTarget();
							}
						}

					}
					ticketsDB.close();
					clientsDB.close();
				} catch (Exception e) {
					e.printStackTrace();
					Limdesk.Log(context, Helpers.throwableToString(e));
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
				}
			}

		}).start();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Limdesk.Log(context, "File: " + this.getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + (responseBody != null ? new String(responseBody) : "null"), true);
		if (statusCode == 403)
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		else {
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
		}

		// Splits the body so no single log call grows long: the buffer is flushed once it passes
		// 1000 characters, so a 2500-character body logs as 1001, 1001 and 498 characters.
		if (responseBody != null) {
			StringBuilder sb = new StringBuilder();
			for (char b : new String(responseBody).toCharArray()) {
				if (sb.length() > 1000) {
					Log.i("ERORR", sb.toString());
					sb.setLength(0);
				}
				sb.append(b);
			}
			Log.i("ERORR", sb.toString());
		}
	}

}
