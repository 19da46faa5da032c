/*
 * Toggles a ticket's star on click. It sends updateTicket with action 1 and the opposite of the
 * current isStars value, and swaps the icon right away instead of waiting for the reply. The
 * ticket object's own star flag is not changed here.
 */
package com.telsavo.limdesk.click;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.Ticket;
import com.loopj.android.http.RequestParams;

public class OnTicketStarClickListener implements View.OnClickListener {

	Context context;
	Ticket ticket;
	Handler handler;
	ImageView ticket_star_img;
	
	public OnTicketStarClickListener(Context context, Ticket ticket, Handler handler, ImageView ticket_star_img) {
		this.context = context;
		this.ticket = ticket;
		this.handler = handler;
		this.ticket_star_img = ticket_star_img;
	}
	
	@Override
	public void onClick(View view) {
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("ticket_id", ticket.getId());
		requestParams.put("action", 1);
		// A starred ticket sends 0 and an unstarred one sends 1.
		requestParams.put("value", ticket.isStars()  ? 0 : 1);
		
		if(!ticket.isStars())
			ticket_star_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ticket_star_small));
		else
			ticket_star_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ticket_star_empty_small));
		
		// The clicked view goes to the API together with the handler.
		LimdeskAPI.updateTicket(context, handler, requestParams, view);
		
	}

}
