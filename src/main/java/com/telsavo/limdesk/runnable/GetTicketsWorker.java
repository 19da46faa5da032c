/*
 * Runnable that calls LimdeskAPI.getAllTickets with the stored context and handler;
 * HomeTickets.page is read when run() executes, not at construction.
 */
package com.telsavo.limdesk.runnable;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeTickets;

public class GetTicketsWorker implements Runnable {
	
	Context context;
	Handler handler;

	public GetTicketsWorker(Context context, Handler handler) {
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		LimdeskAPI.getAllTickets(context, handler, HomeTickets.page);
		
	}

}
