/*
 * Receives the result of an activity fetch on this handler's thread. On success it posts a
 * notification built from the intent, context and extras captured at construction plus the
 * returned activity; any other result code is ignored.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Activity;
import com.telsavo.limdesk.sns.PostNotification;

public class GetActivityPushHandler extends Handler {

	Intent actionIntent;
	Context context;
	Bundle extras;

	public GetActivityPushHandler(Intent actionIntent, Context context, Bundle extras) {
		this.actionIntent = actionIntent;
		this.context = context;
		this.extras = extras;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

			case LimdeskAPI.API_RESPONSE_OK:
				// msg.obj must hold a classes.Activity here, not an Android Activity.
				Activity activity = (Activity) msg.obj;
				new PostNotification(actionIntent, context, extras, activity);
				break;

			default:
				break;
		}
	}

}
