/*
 * Runnable that calls LimdeskAPI.getAllResponseTemplates with the context and handler given to its
 * constructor, passing no page value.
 */
package com.telsavo.limdesk.runnable;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.LimdeskAPI;

public class GetResponseTemplatesWorker implements Runnable {
	
	Context context;
	Handler handler;

	public GetResponseTemplatesWorker(Context context, Handler handler) {
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		LimdeskAPI.getAllResponseTemplates(context, handler);
		
	}

}
