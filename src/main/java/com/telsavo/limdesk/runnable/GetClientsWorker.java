/*
 * Runnable that calls LimdeskAPI.getAllClients with the stored context and handler;
 * HomeClients.page is read when run() executes, not at construction.
 */
package com.telsavo.limdesk.runnable;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.HomeClients;

public class GetClientsWorker implements Runnable {
	
	Context context;
	Handler handler;

	public GetClientsWorker(Context context, Handler handler) {
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		LimdeskAPI.getAllClients(context, handler, HomeClients.page);
		
	}

}
