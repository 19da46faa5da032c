/*
 * Android Handler for the tickets load result. It runs runnable for the OK and general-error codes
 * and authError for the access-error code, and writes the static Limdesk.CONNECTION_PROBLEM flag
 * only in the two error cases. After any message it logs this step's duration measured from
 * SplashScreen.loadingTime and then moves that timestamp forward.
 */
package com.telsavo.limdesk.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.activities.SplashScreen;

import java.util.Calendar;

public class LoadTicketsHandler extends Handler {

    Context context;
    Runnable runnable;
    Runnable authError;

    public LoadTicketsHandler(Context context, Runnable runnable, Runnable authError) {
        this.context = context;
        this.runnable = runnable;
        this.authError = authError;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.i("RESPONSE", msg.what + "");
        switch (msg.what) {
            case LimdeskAPI.API_RESPONSE_OK:
                runnable.run();
                break;
            case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                authError.run();
                // An access error clears the flag after authError has already run.
                Limdesk.CONNECTION_PROBLEM = false;
                break;
            case LimdeskAPI.API_RESPONSE_ERROR:
                // The flag becomes true only after runnable returns, so that callback sees the
                // earlier value. Codes outside the three cases do nothing here.
                runnable.run();
                Limdesk.CONNECTION_PROBLEM = true;
        }

        // Logs milliseconds since SplashScreen.loadingTime, then resets it so the next load step
        // is timed separately.
        Limdesk.Log(context, "Load: Tickets, LoadingTime: " + (Calendar.getInstance().getTimeInMillis() - SplashScreen.loadingTime));
        SplashScreen.loadingTime = Calendar.getInstance().getTimeInMillis();
    }
}
