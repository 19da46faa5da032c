/*
 * Applies a fetched client to the client list, but only when the list's controller exists, and
 * moves the row when the pushed JSON asks for star focus. Nothing happens for other result codes
 * or when no controller is set.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Client;

import org.json.JSONObject;

public class GetClientUpdateHandler extends Handler {
	
	Context context;
	JSONObject jsonObject;
	
	public GetClientUpdateHandler(Context context, JSONObject jsonObject) {
		this.context = context;
		this.jsonObject = jsonObject;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:				
				if (Limdesk.clientController!=null) {
					try {
						Client client = (Client) msg.obj;
						Limdesk.clientController.update(client);
				
						// Only a "focus" value of "star" triggers renewPosition, which removes and
						// re-adds the row so it lands in star order.
						if (jsonObject.has("focus")) {
							if (jsonObject.getString("focus").equals("star")) {
								Limdesk.clientController.renewPosition(client);
							}
						}			
					} catch (Exception e) {
						e.printStackTrace();
					}						
				}
				
				break;
		}
	}
	
}
