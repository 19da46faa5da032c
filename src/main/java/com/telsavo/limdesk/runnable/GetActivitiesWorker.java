/*
 * Runnable that, when run, calls LimdeskAPI.getAllActivities with the context and handler given at
 * construction and the page number read from HomeBoard.page.
 */
package com.telsavo.limdesk.runnable;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeBoard;

public class GetActivitiesWorker implements Runnable {
	
	Context context;
	Handler handler;

	public GetActivitiesWorker(Context context, Handler handler) {
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		// HomeBoard.page is read when run() executes, not when the worker is built, so the page
		// current at execution is the one requested.
		LimdeskAPI.getAllActivities(context, handler, HomeBoard.page);
		
	}

}
