/*
 * Opens a ticket on a short tap, timed from ACTION_DOWN to ACTION_UP. The activity is started for
 * result with FOR_RESULT_UPDATE_TICKET, so the result returns to the calling activity.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Ticket;

import java.util.Calendar;

public class OnTicketOpenTouch implements View.OnTouchListener {
	
	Activity activity;
	int ticketId;
	/**
	 * Millisecond timestamp of the latest ACTION_DOWN.
	 */
	private long startClickTime;
    /**
     * Threshold in milliseconds: a 150 ms press opens the ticket, while a 250 ms press does not.
     */
    private static final int MAX_CLICK_DURATION = 200; 
	
	public OnTicketOpenTouch(Activity activity, int ticketId) {
		this.activity = activity;
		this.ticketId = ticketId;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startClickTime = Calendar.getInstance().getTimeInMillis();
			break;
		case MotionEvent.ACTION_UP:
			long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
			// only a short touch opens the ticket
			if (clickDuration < MAX_CLICK_DURATION) { 
				Intent ticket = new Intent(activity, Ticket.class);
				ticket.putExtra("ticket_id", ticketId);
				activity.startActivityForResult(ticket, Helpers.FOR_RESULT_UPDATE_TICKET);
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
			}
			break;
		}
		
		// Returning false leaves every event unconsumed, so the view's other touch handling still
		// runs.
		return false;
	}
}
