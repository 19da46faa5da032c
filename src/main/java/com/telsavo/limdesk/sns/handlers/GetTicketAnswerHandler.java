/*
 * Adds a fetched ticket answer to the ticket view, treating both a success and an already-exists
 * result as an answer to show. The ticket is read from the tickets database by the id in arg1, and
 * the answer comes from obj. The controller then refreshes that ticket's answer count.
 */
package com.telsavo.limdesk.sns.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.database.TicketsDatabase;

public class GetTicketAnswerHandler extends Handler {
	
	Context context;
	
	public GetTicketAnswerHandler(Context context) {
		this.context = context;
	}

	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			// Add ticket answer
			case LimdeskAPI.API_RESPONSE_OK:
				add(msg);
				break;
			
			// Add ticket answer
			case LimdeskAPI.API_ALREDY_EXIST:
				add(msg);
				break;
		}
		
	}
	
	
	
	private void add(Message msg) {
		if (Limdesk.ticketController!=null) {
			
			TicketsDatabase ticketsDB = new TicketsDatabase(context);
			// arg1 carries the ticket id. The database is opened for this one lookup and closed
			// after the controller calls.
			Ticket ticket = ticketsDB.getTicketById(msg.arg1, true);
			
			TicketAnswer ticketAnswer = (TicketAnswer) msg.obj;
			Log.i("TICKET ANSWER ADD", ticketAnswer.getId()+"");
			Limdesk.ticketController.addAnswer(ticketAnswer, ticket, true);
			Limdesk.ticketController.setActualAnswerCount(ticket.getId());
			
			ticketsDB.close();
		}	
	}
	
	
}
