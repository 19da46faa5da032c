/*
 * A click listener that keeps the activity and client id it was built with, ready for its click
 * handler.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.view.View;

public class OnAddAgentClick implements View.OnClickListener {
    Activity activity;
	int clientId;

	public OnAddAgentClick(Activity activity, int clientId) {
		this.activity = activity;
		this.clientId = clientId;
	}
	
	public void onClick(View arg0) {
	}
}
