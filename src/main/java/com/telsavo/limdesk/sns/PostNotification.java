/*
 * Builds and shows one notification from a push bundle when constructed. The JSON under the
 * "message" extra supplies the text: a "message" action uses its "content" field, and other
 * actions go through contentNotification. The title is always the fixed string "Limdesk". If
 * either text ends up null, nothing is shown.
 */
package com.telsavo.limdesk.sns;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.Activity;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PostNotification {

	/**
	 * Shared id counter that grows by one after each notify, so each notification gets its own id
	 * and a later one does not replace an earlier one.
	 */
	static int notification_id = 1337;

	public PostNotification(Intent intentAction, Context context,
			Bundle extras, Object obj) {

		String titleNotification = null;
		String bodyNotification = null;

		try {
			JSONObject jsonObject = new JSONObject(extras.getString("message"));
			String action = jsonObject.getString("action");

			if (action.equals("message")) {
				titleNotification = getTitleNotification(context, jsonObject);
				bodyNotification = jsonObject.getString("content");
			} else {
				titleNotification = getTitleNotification(context, jsonObject);
				bodyNotification = contentNotification(context, jsonObject, obj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A parse failure or a missing field leaves a text null, and the constructor returns
		// without notifying.
		if (titleNotification == null || bodyNotification == null) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intentAction, 20);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setContentTitle(titleNotification)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setContentText(bodyNotification)
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyNotification));

		mNotificationManager.notify(notification_id, mBuilder.build());

		notification_id++;
	}

	private static String getTitleNotification(Context context,
			JSONObject jsonObject) {
		return "Limdesk";
	}

	private static String contentNotification(Context context,
			JSONObject jsonObject, Object obj) {

		String content = null;

		try {
			// For "activity" the text comes from the Activity passed as obj; with a null obj this
			// throws inside the try, so content stays null and no notification is posted.
			if (jsonObject.getString("action").equals("activity")) {
				Activity activity = (Activity) obj;
				content = activity.parseContent(context);
			} else {
				content = jsonObject.getString("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}
}
