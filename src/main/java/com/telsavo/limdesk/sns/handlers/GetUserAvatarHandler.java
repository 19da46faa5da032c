/*
 * Ignores every code but OK. On OK it asks the shared home controller to redraw the avatars and
 * reads nothing from the message.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;

/**
 * Redraws the agents' avatars on the board once all users are reloaded after a "userAvatar" push.
 */
public class GetUserAvatarHandler extends Handler {
	
	Context context;
	
	public GetUserAvatarHandler(Context context) {
		this.context = context;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:				
				// Nothing happens while no home controller exists.
				if (Limdesk.homeController!=null) {
					try {
						Limdesk.homeController.setAvatar();
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
				
				break;
		}
	}
	
}
