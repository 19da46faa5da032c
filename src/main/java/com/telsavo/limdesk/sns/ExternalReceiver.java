package com.telsavo.limdesk.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsavo.limdesk.Limdesk;

public class ExternalReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("RECIVER", "ODEBRAŁEM PUSHA");

		// A null intent is ignored. A running app gets the push handled live; otherwise
		// handleWhileNotRunning processes it.
		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (Limdesk.limdeskIsRunning()) {
				MessageReceivingService.sendToApp(extras, context);
			} else {
				MessageReceivingService.handleWhileNotRunning(extras, context);
			}
		}
	}
	
}
