/*
 * Runnable that calls LimdeskAPI.getAllUsers with the context and handler given at construction,
 * with no page argument.
 */
package com.telsavo.limdesk.runnable;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.LimdeskAPI;

public class GetUsersWorker implements Runnable {
	
	Context context;
	Handler handler;

	public GetUsersWorker(Context context, Handler handler) {
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		LimdeskAPI.getAllUsers(context, handler);
		
	}

}
