/*
 * Treats a short press as a tap that opens the Client screen for one client id: the press start is
 * stored on ACTION_DOWN and compared on ACTION_UP, with no regard to finger movement.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Client;

import java.util.Calendar;

public class OnClientOpenClick implements View.OnTouchListener{
    private Activity activity;
    private long startClickTime;
    /**
     * Upper bound in milliseconds, exclusive: a press of 150 ms opens the client, while one of 200
     * or 250 ms does nothing.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private int clientId;

    public OnClientOpenClick(Activity activity, int clientId){
        this.activity = activity;
        this.clientId = clientId;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {

                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                if(clickDuration < MAX_CLICK_DURATION)
                {
                    Intent intent = new Intent(activity, Client.class);
                    intent.putExtra("client_id", clientId);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view and other listeners still
        // receive it.
        return false;
    }
}
