/*
 * Sets the ticket reply type from a two-row list: row 0 picks public and row 1 private, and each
 * also switches the post form's background to match. The choice is stored in the static
 * TicketConversation.responseType. The method then notifies the given handler and closes whichever
 * of the two dialogs were supplied.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.TicketConversation;

public class OnCheckResponseTypeClick implements AdapterView.OnItemClickListener {

    LinearLayout postLayout;
    AlertDialog firstAlert;
    AlertDialog secondAlert;
    Handler handler;
    Activity activity;

    OnCheckResponseTypeClick(Activity activity, AlertDialog firstAlert, AlertDialog secondAlert, LinearLayout postLayout, Handler handler)
    {
        this.activity = activity;
        this.firstAlert = firstAlert;
        this.secondAlert = secondAlert;
        this.postLayout = postLayout;
        this.handler = handler;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("RESPONSE TYPE", "" + position);
        // Positions other than 0 and 1 leave the type and background unchanged, but still send the
        // message and close the dialogs.
        switch(position)
        {
            case 0:
                postLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ticket_conversation_form_public));
                // public response
                TicketConversation.responseType = TicketConversation.RESPONSE_PUBLIC;
                break;
            case 1:
                postLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ticket_conversation_form_private));
                // private response
                TicketConversation.responseType = TicketConversation.RESPONSE_PRIVATE;
                break;
        }
        // obtainMessage(0) builds a message with what set to 0 for this handler, and sendToTarget
        // queues it. The handler therefore runs it when its looper reaches it, not inside this
        // call.
        handler.obtainMessage(0).sendToTarget();
        // Either dialog may be null, so each one is checked before it is dismissed.
        if(firstAlert != null)
            firstAlert.dismiss();
        if(secondAlert != null)
            secondAlert.dismiss();
    }

}
