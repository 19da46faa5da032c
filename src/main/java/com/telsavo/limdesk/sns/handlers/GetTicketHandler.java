/*
 * On a successful ticket fetch, refreshes that ticket's row and resets the home screen's ticket
 * counter to the number of new tickets in the local database. Both controllers must exist, or the
 * result is dropped.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.view_controllers.HomeController;

public class GetTicketHandler extends Handler {
	
	Context context;
	
	public GetTicketHandler(Context context) {
		this.context = context;
	}

	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			// Update ticket
			case LimdeskAPI.API_RESPONSE_OK:			
				if (Limdesk.homeController!=null && Limdesk.ticketController!=null) {
					
					Ticket ticket = (Ticket) msg.obj;
					TicketsDatabase ticketsDB = new TicketsDatabase(context);					
					
					Limdesk.ticketController.update(ticket.getId());
					// The counter is read after the row update, and it comes from the database
					// rather than from the received ticket.
					Limdesk.homeController.setCounter(HomeController.TICKETS, ticketsDB.getCountNewTickets());
					
					ticketsDB.close();
				}		
				break;
		}
		
	}
	
}
