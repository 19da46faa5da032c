/*
 * Turns push payloads into app updates or notifications. ExternalReceiver hands each push to
 * sendToApp while the app runs, or to handleWhileNotRunning otherwise. Both parse the JSON string
 * under the "message" extra and branch on its "action" field, fetching data through LimdeskAPI
 * with result handlers or changing local databases directly. When created, the service registers
 * with Google Cloud Messaging and stores the registration id in Limdesk.registrationID.
 */
package com.telsavo.limdesk.sns;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.sns.handlers.GetActivityPushHandler;
import com.telsavo.limdesk.sns.handlers.GetClientAvatarHandler;
import com.telsavo.limdesk.sns.handlers.GetClientHandler;
import com.telsavo.limdesk.sns.handlers.GetClientUpdateHandler;
import com.telsavo.limdesk.sns.handlers.GetTicketAnswerHandler;
import com.telsavo.limdesk.sns.handlers.GetTicketHandler;
import com.telsavo.limdesk.sns.handlers.GetUserAvatarHandler;

import java.io.IOException;

import org.json.JSONObject;

public class MessageReceivingService extends Service {

	private GoogleCloudMessaging gcm;

	/**
	 * Receives the fetched Activity for an "activity" push while the app runs; the no-argument
	 * Handler constructor binds it to the looper of the thread that first loads this class.
	 */
	public static Handler getActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("HANDLUJEMY", "JEST");

			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:

				if (Limdesk.homeController != null) {
					Log.i("HANDLUJEMY", "OK");
					Activity activity = ((Activity) msg.obj);

					Limdesk.homeController.addActivity(activity, true);

					// The activity is always added when a home controller exists; counter 0 is
					// incremented only when the controller's isActualView flag is false.
					if (!Limdesk.homeController.isActualView) {
						Limdesk.homeController.incrementCounter(0);
					}

				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Receives the result of a "comment" push; msg.arg1 is passed both to setActualCommentCount
	 * and as the first argument of addActivityComment.
	 */
	public static Handler getActivityCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("HANDLUJEMY", "JEST");

			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:

				if (Limdesk.homeController != null) {
					Log.i("HANDLUJEMY", "OK");
					ActivityComment activityComment = (ActivityComment) msg.obj;

					// A null comment is only logged and is still passed on to addActivityComment.
					if (activityComment == null) {
						Log.i("activityComment", "IS NULL");
					}

					Limdesk.homeController.setActualCommentCount(msg.arg1);
					Limdesk.homeController.addActivityComment(msg.arg1,
							activityComment);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Handles a push while the app is not running. Any exception, including a null extras bundle
	 * or a missing JSON key, is printed and swallowed.
	 */
	protected static void handleWhileNotRunning(Bundle extras, Context context) {
		Intent actionIntent = new Intent(context, Home.class);

		try {
			JSONObject jsonObject = new JSONObject(extras.getString("message"));

			String action = jsonObject.getString("action");
			int id = jsonObject.getInt("id");
			int commentId;

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);

			// LIM_NOTIFY defaults to true when unset; when false, the data actions are skipped,
			// but a "message" action below is still published.
			if (settings.getBoolean(Settings.LIM_NOTIFY, true)) {

				if (action.equals("activity")) {
					actionIntent = new Intent(context, Home.class);
					LimdeskAPI.getActivity(context, new GetActivityPushHandler(
							actionIntent, context, extras), id, 0);
				}
				
				// comment_id is required here; the result goes to the static
				// getActivityCommentHandler.
				if (action.equals("comment")) {
					commentId = jsonObject.getInt("comment_id");
					LimdeskAPI.getActivity(context, getActivityCommentHandler,
							id, commentId);
				}
				
				if (action.equals("ticket")) {

				}
				
				if (action.equals("ticketAnswer")) {
					commentId = jsonObject.getInt("answer_id");
					LimdeskAPI.getTicket(context,
							new GetTicketAnswerHandler(context), id, commentId);
				}
				
				// An unknown ticket is fetched whole; a known one is changed in place according to
				// its "focus" field using "value", then the ticket controller updates it. For
				// example, focus "star" with value 1 calls setStar(id, 1).
				if (action.equals("ticketUpdate")) {
					TicketsDatabase ticketsDB = new TicketsDatabase(context);

					if (!ticketsDB.isTicket(id)) {
						LimdeskAPI.getTicket(context, new GetTicketHandler(
								context), jsonObject.getInt("id"), 0);
					} else {
						if (jsonObject.getString("focus").equals("star")) {
							ticketsDB.setStar(id, jsonObject.getInt("value"));
							Limdesk.ticketController.update(id);
						}
						if (jsonObject.getString("focus").equals("state")) {
							ticketsDB.changeState(id, jsonObject.getInt("value"));
							Limdesk.ticketController.update(id);
						}
						if (jsonObject.getString("focus").equals("readAndVisit")) {
							ticketsDB.readAndVisit(id);
							Limdesk.ticketController.update(id);
						}
					}

					ticketsDB.close();
				}
				
			}

			if (action.equals("message")) {
				publishNotification(context, extras);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a push while the app runs. A null bundle or one without a "message" extra does
	 * nothing; any other exception is printed and swallowed. Actions form an else-if chain, so an
	 * unknown action is ignored.
	 */
	public static void sendToApp(Bundle extras, Context context) {
		if (extras != null) {
			try {
				Log.i("extras", extras.toString());

				if (extras.get("message") != null) {

					JSONObject jsonObject = new JSONObject(extras
							.getString("message"));

					Log.i("jsonObject", jsonObject.toString());

					String action = jsonObject.getString("action");
					int id = jsonObject.getInt("id");
					int commentId;

					// The "activity" case passes 0 where the "comment" case passes comment_id;
					// both results go to the static handlers above.
					if (action.equals("activity")) {
						LimdeskAPI.getActivity(context,
								MessageReceivingService.getActivityHandler, id,
								0);
					} else if (action.equals("comment")) {
						commentId = jsonObject.getInt("comment_id");

						LimdeskAPI.getActivity(context,
								MessageReceivingService.getActivityCommentHandler,
								id, commentId);
					} else if (action.equals("ticket")) {

					} else if (action.equals("ticketAnswer")) {
						commentId = jsonObject.getInt("answer_id");

						LimdeskAPI.getTicket(context, new GetTicketAnswerHandler(
								context), id, commentId);
					} else if (action.equals("ticketUpdate")) {
						TicketsDatabase ticketsDB = new TicketsDatabase(context);

						if (!ticketsDB.isTicket(id)) {
							LimdeskAPI.getTicket(context, new GetTicketHandler(
									context), jsonObject.getInt("id"), 0);
						} else {
							if (jsonObject.getString("focus").equals("star")) {
								ticketsDB.setStar(id, jsonObject.getInt("value"));
								Limdesk.ticketController.update(id);
							}
							if (jsonObject.getString("focus").equals("state")) {
								ticketsDB.changeState(id,
										jsonObject.getInt("value"));
								Limdesk.ticketController.update(id);
							}
							if (jsonObject.getString("focus")
									.equals("readAndVisit")) {
								ticketsDB.readAndVisit(id);
								Limdesk.ticketController.update(id);
							}
						}

						ticketsDB.close();
					} else if (action.equals("client")) {
						LimdeskAPI.getClient(context, new GetClientHandler(
								context), id);
					} else if (action.equals("clientAvatar")) {
						LimdeskAPI.getClient(context,
								new GetClientAvatarHandler(context), id);
					} else if (action.equals("clientRemove")) {
						// clientRemove is handled locally: the client is removed from
						// ClientsDatabase, then from the client and home controllers, which both
						// must be non-null here.
						ClientsDatabase clientsDB = new ClientsDatabase(context);
						clientsDB.removeClient(id);
						clientsDB.close();

						Limdesk.clientController.remove(id);
						Limdesk.homeController.removeClient(id);
					} else if (action.equals("userAvatar")) {
						// A user avatar push refetches all users, with GetUserAvatarHandler
						// handling the result.
						LimdeskAPI.getAllUsers(context,
								new GetUserAvatarHandler(context));
					} else if (action.equals("clientUpdate")) {
						LimdeskAPI.getClient(context,
								new GetClientUpdateHandler(context, jsonObject),
								id);
					} else if (action.equals("message")) {
						MessageReceivingService.publishNotification(context,
								extras);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a notification that opens Home when tapped; no object is passed, so PostNotification
	 * takes the text from the payload itself.
	 */
	public static void publishNotification(Context context, Bundle extras) {
		Intent actionIntent = new Intent(context, Home.class);
		new PostNotification(actionIntent, context, extras, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
		register();
	}

	private void register() {

		// gcm.register blocks on the network, so it runs on an AsyncTask thread rather than the
		// main thread.
		new AsyncTask() {
			@Override
			protected Boolean doInBackground(Object... params) {
				String msg_register;

				try {
					String regid = gcm
							.register(getString(R.string.project_number));
					// On success the id is stored in Limdesk.registrationID; on IOException only
					// the error message is logged and the stored id is left as it was.
					Limdesk.registrationID = regid;
					msg_register = regid;
					Log.i("Registration", regid);
				} catch (IOException ex) {
					msg_register = ex.getMessage();
					Log.i("Registration Error", msg_register);
				}

				return true;
			}
		}.execute(null, null, null);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
