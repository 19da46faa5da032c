/*
 * Acts only on the OK answer. It takes the Client from msg.obj and passes it to the shared client
 * controller, first for the avatar and then for its row. Other codes are ignored, and any
 * exception is printed and dropped.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;

/**
 * Redraws the avatar of a client fetched after a "clientAvatar" push.
 */
public class GetClientAvatarHandler extends Handler {
	
	Context context;
	
	public GetClientAvatarHandler(Context context) {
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
						Limdesk.clientController.setAvatar(client);
						// update also redraws an open card of this client; it needs the client's
						// row in the list.
						Limdesk.clientController.update(client);
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
				
				break;
		}
	}
	
}
