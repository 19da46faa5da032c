/*
 * Acts only on the OK answer. It takes the Client from msg.obj and hands it to the shared client
 * controller. Other codes are ignored, and any exception, such as a failed cast, is printed and
 * dropped.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;

/**
 * Adds a client fetched after a "client" push to the client list.
 */
public class GetClientHandler extends Handler {
	
	Context context;
	
	public GetClientHandler(Context context) {
		this.context = context;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:				
				// Nothing happens while no client controller exists.
				if (Limdesk.clientController!=null) {
					try {
						Client client = (Client) msg.obj;
						// renewPosition drops a row already shown for this id before adding it in
						// star order, so a client pushed twice is listed once.
						Limdesk.clientController.renewPosition(client);
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
				
				break;
		}
	}
	
}
