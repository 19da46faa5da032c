/*
 * Opens the Ticket activity for the stored ticket id when clicked, passing it as the ticket_id
 * extra, with a slide-in and fade-out animation.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Ticket;

public class OnTicketOpenClick implements View.OnClickListener {
	
	Activity activity;
	int ticketId;
	
	public OnTicketOpenClick(Activity activity, int ticketId) {
		this.activity = activity;
		this.ticketId = ticketId;
	}

	@Override
	public void onClick(View v) {
		
		Intent ticket = new Intent(activity, Ticket.class);
		ticket.putExtra("ticket_id", ticketId);
		activity.startActivity(ticket);
		// This call must follow startActivity so it applies to that transition.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
	    
	}

}
