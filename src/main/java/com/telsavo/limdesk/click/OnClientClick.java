/*
 * Opens the client detail screen, activities.Client, for one client id passed as the "client_id"
 * extra, using the app's slide-in animation.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Client;

public class OnClientClick implements View.OnClickListener {
	Activity activity;
	int clientId;

	public OnClientClick(Activity activity, int clientId) {
		this.activity = activity;
		this.clientId = clientId;
	}
	
	public void onClick(View v) {
		Intent intent = new Intent(activity, Client.class);
		// The id is put as an int extra, so it has to be read back with getIntExtra.
		intent.putExtra("client_id", clientId);
		activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
	}
}
