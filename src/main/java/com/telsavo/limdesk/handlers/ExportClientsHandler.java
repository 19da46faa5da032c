/*
 * Android Handler that turns an API result code, carried in Message.what, into a callback. Success
 * and a general error both run the continuation runnable, and an access error runs authError
 * instead. It sets the static Limdesk.CONNECTION_PROBLEM flag to false on an access error and to
 * true on a general error, and leaves it unchanged on success.
 */
package com.telsavo.limdesk.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;

public class ExportClientsHandler extends Handler {

    Context context;
    Runnable runnable;
    Runnable authError;

    public ExportClientsHandler(Context context, Runnable runnable, Runnable authError) {
        this.context = context;
        this.runnable = runnable;
        this.authError = authError;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.i("RESPONSE", msg.what + "");
        switch (msg.what){
            case LimdeskAPI.API_RESPONSE_OK:
                // Codes other than these three match no case and do nothing.
                runnable.run();
                break;
            case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
                authError.run();
                Limdesk.CONNECTION_PROBLEM = false;
                break;
            case LimdeskAPI.API_RESPONSE_ERROR:
                runnable.run();
                // The flag is written after the callback returns, so code inside runnable still
                // sees the value left by the previous response.
                Limdesk.CONNECTION_PROBLEM = true;
                break;
        }
    }
}
