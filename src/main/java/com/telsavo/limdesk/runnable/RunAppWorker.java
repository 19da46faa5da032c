/*
 * Runnable that moves from the given activity to Home: it sets SplashScreen.splashStart, starts
 * Home in a new, top-cleared task with a slide-in and fade-out transition, then finishes the
 * activity.
 */
package com.telsavo.limdesk.runnable;

import android.app.Activity;
import android.content.Intent;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.SplashScreen;

public class RunAppWorker implements Runnable {
	
	Activity activity;
	
	public RunAppWorker(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		SplashScreen.splashStart = true;
		Intent intent = new Intent(activity, Home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
    	// overridePendingTransition is called right after startActivity, which is where Android
    	// applies it to the transition just requested.
    	activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
        activity.finish();	
	}

}
