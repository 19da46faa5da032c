/*
 * Handles the reply to a request for one activity. On a worker thread it stores the activity, its
 * ticket if not already stored, and every listed client in the local databases, then starts an
 * image load for each client. The OK message to the caller's Handler goes out at once when the
 * reply lists no clients, and otherwise from loadImagesHandler when the count of finished image
 * loads reaches the client count. With a non-zero commentId that message carries the activity id
 * in arg1 and the comment read from the database as obj; otherwise obj is the activity itself.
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
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.classes.ActivityComment;
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncGetActivityResponseHandler extends AsyncHttpResponseHandler {
	Handler handler;
	/**
	 * Only read in this class; while it is null, a loaded image sends no extra notice.
	 */
	Handler imageLoadedHandler;
	Context context;
	boolean more;
	Activity currentActivity;
	/**
	 * Zero means no comment is wanted; otherwise the comment with this id is read from
	 * ActivitiesDatabase after the activity has been stored.
	 */
	int commentId;
	ActivityComment activityComment;
	/**
	 * Each instance counts its own images, so overlapping requests do not disturb each other.
	 */
	private int imagesToLoad = 0;
	/**
	 * Counts LOADED_IMAGE and NONE_IMAGE replies alike, since a client without an image still
	 * finishes its slot.
	 */
	private int loadedImages = 0;

	public AsyncGetActivityResponseHandler(Context c, Handler h, int commentId) {
		handler = h;
		context = c;
		this.commentId = commentId;
		imagesToLoad = 0;
		loadedImages = 0;
	}


	@Override
	public void onSuccess(final int mStatusCode, Header[] mHeaders,
			final  byte[] mResponseBody) {
		// Parsing and database writes run on a new thread, and results reach the caller only
		// through Handler messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Limdesk.Log(context, new String(mResponseBody));
					final ActivitiesDatabase activitiesDB = new ActivitiesDatabase(
							context);
					final ClientsDatabase clientsDB = new ClientsDatabase(context);
					final TicketsDatabase ticketsDB = new TicketsDatabase(context);

					final JSONObject jsonObject = new JSONObject(new String(
							mResponseBody));
					Log.i("jsonObject", jsonObject.toString());
					JSONObject jsonActivityObject = jsonObject
							.getJSONObject("activity");
					JSONArray jsonClientsArray = jsonObject
							.getJSONArray("clients");
					currentActivity = new Activity(context, jsonActivityObject);
					activitiesDB.addActivity(currentActivity);
					// The ticket is inserted only when the activity has one and no row with its id
					// exists, so an already stored ticket is not rewritten.
					if (!currentActivity.isTicketEmpty()
							&& !ticketsDB.isTicket(currentActivity
									.getTicket().getId())) {
						ticketsDB.addTicket(currentActivity.getTicket(),
								TicketsDatabase.ADD_TICKET_FROM_ACTIVITIES);
					}
					if (commentId != 0) {
						activityComment = activitiesDB
								.getActivityCommentById(commentId);
					}
					// The target is raised before any load starts, so an early image reply never
					// compares against a too-small count; e.g. 3 clients give imagesToLoad 3, and
					// the OK goes out on the third reply.
					imagesToLoad += jsonClientsArray.length();
					for (int i = 0; i < jsonClientsArray.length(); i++) {
						JSONObject jsonClientObject = jsonClientsArray
								.getJSONObject(i);
						Client client = new Client(context,
								jsonClientObject);
						clientsDB.addClient(client, ClientsDatabase.ADD_CLIENT_FROM_ACTIVITIES);

						// The activity is reloaded after each client is stored, so the object
						// later sent reflects the stored rows rather than the parsed JSON.
						currentActivity = activitiesDB
								.getActivityById(currentActivity.getId());
						Helpers.loadClientImage(context, client,
								loadImagesHandler);
					}

					// With no clients no image reply will arrive, so the OK has to be sent here.
					if (jsonClientsArray.length() == 0) {
						if (commentId != 0) {
							handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK,
									currentActivity.getId(), 0, activityComment)
									.sendToTarget();
						} else {
							handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK,
									currentActivity).sendToTarget();
						}
					}
					clientsDB.close();
					ticketsDB.close();
					activitiesDB.close();
					UsersDatabase usersDB = new UsersDatabase(context);
					// The reply's "datetime" object is passed on here; a reply without it ends in
					// the catch block, which sends API_RESPONSE_ERROR.
					Limdesk.setDateDiff(context,
							jsonObject.getJSONObject("datetime"), usersDB);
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
	 * Built with the no-argument Handler constructor, so it handles messages on the looper of the
	 * thread that created this object, not on the worker thread.
	 */
	Handler loadImagesHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case ClientImageLoader.LOADED_IMAGE:
				loadedImages++;
				if (imageLoadedHandler != null)
					imageLoadedHandler.obtainMessage(111)
							.sendToTarget();
				break;
			case ClientImageLoader.NONE_IMAGE:
				loadedImages++;
				break;
			}
			Limdesk.Log(context,
					"Activities - loadedImages=" + loadedImages
							+ " imagesToLoad=" + imagesToLoad);
			// Equality rather than a greater-or-equal test means the OK goes out once, on the
			// reply that completes the count.
			if (loadedImages == imagesToLoad) {
				if (commentId != 0) {
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK,
							currentActivity.getId(), 0, activityComment)
							.sendToTarget();
				} else {
					handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK, currentActivity)
							.sendToTarget();
				}
			}

		}

	};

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
	}

}
