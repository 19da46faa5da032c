/*
 * Android Handler that receives the result code of the activities load and runs the continuation
 * runnable on success or on a general error, and authError on an access error. It updates the
 * static Limdesk.CONNECTION_PROBLEM flag for the two error codes. After every message, whatever
 * the code, it logs how long the step took and restarts the shared SplashScreen timer.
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

public class LoadActivitiesHandler extends Handler {

    Context context;
    Runnable runnable;
    Runnable authError;

    public LoadActivitiesHandler(Context context, Runnable runnable, Runnable authError) {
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
                Limdesk.CONNECTION_PROBLEM = false;
                break;
            case LimdeskAPI.API_RESPONSE_ERROR:
                // runnable runs before the flag is set to true, so inside the callback it still
                // holds its previous value.
                runnable.run();
                Limdesk.CONNECTION_PROBLEM = true;
                break;
        }

        // Elapsed milliseconds since SplashScreen.loadingTime. The reset on the next line makes
        // the next handler time only its own step.
        Limdesk.Log(context, "Load: Activities, LoadingTime: " + (Calendar.getInstance().getTimeInMillis() - SplashScreen.loadingTime));
        SplashScreen.loadingTime = Calendar.getInstance().getTimeInMillis();
    }
}
