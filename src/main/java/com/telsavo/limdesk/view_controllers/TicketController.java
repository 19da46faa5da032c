/*
 * Builds and updates the Android views for a ticket list and for one ticket's conversation, inside
 * two LinearLayouts handed in through setters. Each ticket row stores its ticket id, and each
 * conversation row stores its answer id, as the content description of its inner layout. Lookups
 * later parse these back to find rows, place new tickets and skip answers already shown. update
 * reloads a ticket from TicketsDatabase, drops its old row and re-inserts it in sorted position.
 * Both update and addAnswer refresh the answer count on the ticket's row. The setters must run
 * before use: addTicket needs ticketsContent and changeStarHandler, while the answer methods do
 * nothing when ticketConversationContent is null.
 */
package com.telsavo.limdesk.view_controllers;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.RefreshTime;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.TicketAnswer;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.click.OnClientClick;
import com.telsavo.limdesk.click.OnTicketOpenTouch;
import com.telsavo.limdesk.click.OnTicketStarClickListener;
import com.telsavo.limdesk.click.OnUserClick;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.elements.Label;

public class TicketController {
	
	Activity activity;
	LoadNotification loadNotification;
	
	/**
	 * Holds one inflated tickets_item view per ticket; getTicketView and getNewTicketPosition scan
	 * its children by index.
	 */
	LinearLayout ticketsContent;
	/**
	 * May stay null when no conversation is open; addNormalAnswer, addDelegateAnswer and
	 * isTicketAnswer check for that.
	 */
	LinearLayout ticketConversationContent;
	
	/**
	 * Passed on to every star click listener built in addTicket, so it should be set before any
	 * ticket is added.
	 */
	Handler changeStarHandler;
	
	public TicketController(Activity activity) {
		this.activity = activity;
	}
	
	public void setLoadNotification(LoadNotification loadNotification) {
		this.loadNotification = loadNotification;
	}
		
	public void setChangeStarHandler(Handler changeStarHandler) {
		this.changeStarHandler = changeStarHandler;
	}
	
	public void setTicketsContent(LinearLayout ticketsContent) {
		this.ticketsContent = ticketsContent;
	}
	
	public void setTicketConversationContent(LinearLayout ticketConversationContent) {
		this.ticketConversationContent = ticketConversationContent;		
	}
	
	/**
	 * Inflates one list row, fills in labels, texts and the star, then appends it or, when isNew,
	 * inserts it at the index chosen by getNewTicketPosition.
	 */
	public void addTicket(Ticket ticket, boolean isNew) {
		View ticket_item = activity.getLayoutInflater().inflate(R.layout.tickets_item, null);
		LinearLayout ticket_item_layout = (LinearLayout) ticket_item.findViewById(R.id.ticket_item_layout);
		TextView ticket_id = (TextView) ticket_item.findViewById(R.id.ticket_id);
		TextView ticket_client_name = (TextView) ticket_item.findViewById(R.id.tickets_client_name);
		TextView ticket_post_time = (TextView) ticket_item.findViewById(R.id.tickets_post_time);
		TextView ticket_post_content = (TextView) ticket_item.findViewById(R.id.tickets_post_content);
		ImageView ticket_star_img = (ImageView) ticket_item.findViewById(R.id.ticket_star);
		TextView ticket_client_wrote_reported = (TextView) ticket_item.findViewById(R.id.ticket_client_wrote_reported);
		LinearLayout ticket_labels =  (LinearLayout) ticket_item.findViewById(R.id.ticket_labels);
		TextView ticket_answer_count =  (TextView) ticket_item.findViewById(R.id.ticket_answer_count);
		
		ticket_item_layout.setBackgroundResource(R.drawable.bg_ticket_grey);
		ticket_item_layout.setPadding(0,0,0,0);

		ticket_item_layout.setOnTouchListener(new OnTicketOpenTouch(activity, ticket.getId()));
		// The ticket id kept here is what getTicketView, getNewTicketPosition and update read back
		// with Integer.valueOf, so it must stay a plain number.
		ticket_item_layout.setContentDescription(String.valueOf(ticket.getId()));
		
		ticket_id.setText("#"+ticket.getNumber());
		// Labels are added in a fixed order (new, then task, then urgent), so a ticket can show up
		// to three.
		if(ticket.isUnreaded()) {
			ticket_id.setTextColor(activity.getResources().getColor(R.color.tickets_id_red));
			ticket_labels.addView(new Label(activity, R.string.label_ticket_is_new, Label.LABEL_DANGER));
		}else {
			ticket_id.setTextColor(activity.getResources().getColor(R.color.tickets_id_grey));
		}
		
		if(ticket.isEmptyClient()) {
			ticket_labels.addView(new Label(activity, R.string.label_ticket_task, Label.LABEL_WARNING));
		}
		
		if(ticket.isUrgent()) {
			ticket_labels.addView(new Label(activity, R.string.label_ticket_urgent, Label.LABEL_INFO));
		}
		// A ticket with no client is named after the user of its first answer, so such a ticket
		// needs at least one answer.
		ticket_client_name.setText((ticket.isEmptyClient() ? ticket.getAnswers().get(0).getUser().getName() : ticket.getClient().getName()) +" ");
		ticket_post_time.setText(ticket.getAdded().getFormatedDate(activity));
		// An empty title falls back to the first answer's content as the preview text.
		ticket_post_content.setText(ticket.getTitle().equals("") ? ticket.getAnswers().get(0).getContent() : ticket.getTitle());
		ticket_client_wrote_reported.setText(activity.getResources()
				.getString(ticket.isEmptyClient() ? R.string.sm_wrote : R.string.ticket_reported));
		
		if(ticket.isStars()) {
			ticket_star_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ticket_star_small));
		}else {
			ticket_star_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ticket_star_empty_small));
		}
		ticket_star_img.setOnClickListener(new OnTicketStarClickListener(activity, ticket, changeStarHandler, ticket_star_img));
		// Only the outer view gets "0"; id lookups read the inner ticket_item_layout instead.
		ticket_item.setContentDescription("0");
		

		// The count row is shown only from two answers up; for example, 1 answer hides the row and
		// 3 answers shows "3".
		if(ticket.getNumberOfAnswer()>1) {
			ticket_answer_count.setText(String.valueOf(ticket.getNumberOfAnswer()));
		}else {
			((LinearLayout)ticket_answer_count.getParent()).setVisibility(View.GONE);
		}
		
		new RefreshTime(activity, ticket_post_time, ticket.getAdded());
		
		// Rows added as new go to their sorted place, or to the end when no listed row ranks below
		// them; other rows are simply appended in call order.
		if(isNew) {
			int position = getNewTicketPosition(ticket);
			Limdesk.Log(activity,position+" = position of ticket");
			if(position != -1)
				ticketsContent.addView(ticket_item , position);
			else
				ticketsContent.addView(ticket_item);
		}else {
			ticketsContent.addView(ticket_item);
		}
		

	}
	
	/**
	 * When isNew, the list row's count is refreshed first. An answer whose id is already shown is
	 * not added again, and only the count is refreshed. Otherwise an answer with seconded users is
	 * built as a delegate row and any other answer as a normal row.
	 */
	public void addAnswer(TicketAnswer ticketAnswer, Ticket ticket, boolean isNew) {
		if(isNew)
			setActualAnswerCount(ticket.getId());
		if(!isTicketAnswer(ticketAnswer.getId())) {
			if(ticketAnswer.getSeconded().size()>0) {
				addDelegateAnswer(ticketAnswer, ticket);
			}else {
				addNormalAnswer(ticketAnswer, ticket);
			}
		}else {
			setActualAnswerCount(ticket.getId());
		}
	}

	/**
	 * The background shows who wrote the answer: grey with a user link for staff, or blue with the
	 * ticket's client when no user is set. A private answer on a ticket that has a client
	 * overrides either one afterwards.
	 */
	public void addNormalAnswer(TicketAnswer ticketAnswer, Ticket ticket) {
		
		if(ticketConversationContent != null) {
			
			View item = activity.getLayoutInflater().inflate(R.layout.ticket_conversation_item_normal, null);
			
			LinearLayout ticket_conversation_lay = ((LinearLayout)item.findViewById(R.id.ticket_conversation_lay));

			ImageView client_image = ((ImageView)item.findViewById(R.id.ticket_conversation_client_image));
			TextView client_name = ((TextView)item.findViewById(R.id.ticket_conversation_client_name));
			TextView post_content = ((TextView)item.findViewById(R.id.ticket_conversation_post_content));	
			TextView post_time = ((TextView)item.findViewById(R.id.ticket_conversation_post_time));
			
			ticket_conversation_lay.setContentDescription(String.valueOf(ticketAnswer.getId()));
			
			if(!ticketAnswer.isEmptyUser()) {
				ticket_conversation_lay.setBackgroundResource(R.drawable.bg_ticket_grey_normal);

				Helpers.setAvatar(ticketAnswer.getUser(), client_image);
				client_name.setText(ticketAnswer.getUser().getName());
				client_name.setOnClickListener(new OnUserClick(activity, ticketAnswer.getUser().getId()));
				ticket_conversation_lay.setPadding(0, 0,0,0);
			}else {
				ticket_conversation_lay.setBackgroundResource(R.drawable.bg_ticket_blue_normal);

				Helpers.setAvatar(ticket.getClient(), client_image);
				client_name.setText(ticket.getClient().getName());
				// A removed client keeps its name but loses its click action.
				if(!ticket.getClient().isRemoved())
				client_name.setOnClickListener(new OnClientClick(activity, ticket.getClient().getId()));
				else
					client_name.setOnClickListener(null);
				ticket_conversation_lay.setPadding(0, 0,0,0);
			}
			if(ticketAnswer.getContent()== null || ticketAnswer.getContent().equals("null")) {
				// No text: the answer only records a state change
				switch (ticketAnswer.getNewState()) {
				case 0:
					post_content.setText(R.string.ticket_newstate_reopen);
					break;
				case 1:
					post_content.setText(R.string.ticket_newstate_solved);
					break;
				case 2:
					post_content.setText(R.string.ticket_newstate_rejected);
					break;
				case 3:
					post_content.setText(R.string.ticket_newstate_removed_client);
					break;
				}
			}else {
				// Content is rendered as HTML, so tags in the answer become styled text.
				post_content.setText(Html.fromHtml(ticketAnswer.getContent()));
			}
			
			post_time.setText(ticketAnswer.getAdded().getFormatedDate(activity));
			
			// This check runs after the user and client branches, so the private background
			// replaces the grey or blue one.
			if(!ticket.isEmptyClient() && ticketAnswer.isPrivateType()){
				ticket_conversation_lay.setBackgroundResource(R.drawable.bg_ticket_private);
				ticket_conversation_lay.setPadding(0, 0,0,0);
			}
			new RefreshTime(activity, post_time, ticketAnswer.getAdded());
			
			ticketConversationContent.addView(item);
		}
	}

	/**
	 * Builds a row for an answer that names seconded users: up to two of their avatars and a
	 * sentence listing every name.
	 */
	public void addDelegateAnswer(TicketAnswer ticketAnswer, Ticket ticket) {
		
		if(ticketConversationContent != null) {
			
			View item = activity.getLayoutInflater().inflate(R.layout.ticket_conversation_item_delegate, null);
			
			LinearLayout ticket_conversation_lay = ((LinearLayout)item.findViewById(R.id.ticket_conversation_lay));
			
			ImageView client_image = ((ImageView)item.findViewById(R.id.ticket_conversation_client_image));
			TextView client_name = ((TextView)item.findViewById(R.id.ticket_conversation_client_name));
			TextView post_content = ((TextView)item.findViewById(R.id.ticket_conversation_post_content));	
			TextView post_time = ((TextView)item.findViewById(R.id.ticket_conversation_post_time));
			ImageView seconded_user1 = ((ImageView)item.findViewById(R.id.ticket_conversation_delegate_client_image1));
			ImageView seconded_user2 = ((ImageView)item.findViewById(R.id.ticket_conversation_delegate_client_image2));
			RelativeLayout check_users_delegate_image = ((RelativeLayout)item.findViewById(R.id.check_users_delegate_image));
			TextView ticket_answer_delegate_text = ((TextView)item.findViewById(R.id.ticket_answer_delegate_text));
			
			ticket_conversation_lay.setContentDescription(String.valueOf(ticketAnswer.getId()));
			
			if(!ticketAnswer.isEmptyUser()) {
				Helpers.setAvatar(ticketAnswer.getUser(), client_image);
				client_name.setText(ticketAnswer.getUser().getName());
				client_name.setOnClickListener(new OnUserClick(activity, ticketAnswer.getUser().getId()));
			}else {
				Helpers.setAvatar(ticket.getClient(), client_image);
				client_name.setText(ticket.getClient().getName());
				if(!ticket.getClient().isRemoved())
					client_name.setOnClickListener(new OnClientClick(activity, ticket.getClient().getId()));
				else 
					client_name.setOnClickListener(null);
			}
			
			// Unlike addNormalAnswer, there is no state-change branch here, so the content is
			// always passed to Html.fromHtml.
			post_content.setText(Html.fromHtml(ticketAnswer.getContent()));

			
			post_time.setText(ticketAnswer.getAdded().getFormatedDate(activity));
			
			if(!ticket.isEmptyClient() && ticketAnswer.isPrivateType()){
				check_users_delegate_image.setBackgroundResource(R.drawable.bg_ticket_delegate_private);
				ticket_conversation_lay.setBackgroundResource(R.drawable.bg_ticket_private);
				ticket_conversation_lay.setPadding(0, 0,0,0);
			}
			// With one seconded user "A", the text is the singular string plus " A". With two
			// users "A" and "B", the builder is reset to the plural string and ends as " A, B"
			// after the trailing comma and space are cut.
			StringBuilder delegateText = new StringBuilder();
			if(ticketAnswer.getSeconded().size()>0) {
				Helpers.setAvatar(ticketAnswer.getSeconded().get(0), seconded_user1);
				delegateText.append(activity.getResources().getString(R.string.ticket_answer_delegate_one_text));
			}			
			if(ticketAnswer.getSeconded().size()>1) {
				Helpers.setAvatar(ticketAnswer.getSeconded().get(1), seconded_user2);
				delegateText = new StringBuilder();
				delegateText.append(activity.getResources().getString(R.string.ticket_answer_delegate_text));
			}
				
			delegateText.append(" ");
			// All seconded names are listed, even past the two that get avatars.
			for(User user: ticketAnswer.getSeconded())
				delegateText.append(user.getName()+", ");
			// strip the trailing ", "
			delegateText.deleteCharAt(delegateText.length()-1);			
			delegateText.deleteCharAt(delegateText.length()-1);			

			ticket_answer_delegate_text.setText(delegateText.toString());
			
			new RefreshTime(activity, post_time, ticketAnswer.getAdded());
			
			ticketConversationContent.addView(item);
			
			
		}
	
	}
	
	/**
	 * Parses the id stored on each conversation row and compares it with the given id; with no
	 * conversation container it returns false.
	 */
	public boolean isTicketAnswer(int ticketAnswerId) {
		if(ticketConversationContent != null) {
			for(int i=0;i<ticketConversationContent.getChildCount();i++) {
				// Each child must hold a ticket_conversation_lay with a numeric description, which
				// both answer builders set.
				LinearLayout ticket_conversation_lay = ((LinearLayout)ticketConversationContent.getChildAt(i).findViewById(R.id.ticket_conversation_lay));
				int actualAnswerId = (Integer.valueOf(ticket_conversation_lay.getContentDescription().toString()));
				if(actualAnswerId == ticketAnswerId)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the outer row of the listed ticket with this id, or null if no row has it.
	 */
	private LinearLayout getTicketView(int ticketId) {
		for(int i=0;i<ticketsContent.getChildCount();i++) {
			LinearLayout ticket_item = (LinearLayout) ticketsContent.getChildAt(i).findViewById(R.id.ticket_item_layout);
			int ticketViewId = (Integer.valueOf(ticket_item.getContentDescription().toString()));
			if(ticketViewId == ticketId) {
				return (LinearLayout) ticketsContent.getChildAt(i);
			}
		}
		return null;
	}
	
	// Index of the first listed ticket the new one goes before (starred, then urgent, then unread, then newer first); -1 if none
	private int getNewTicketPosition(Ticket newTicket) {
		
		// Each listed ticket is reloaded from TicketsDatabase by its stored id so its flags and
		// date can be compared.
		for(int i=0;i<ticketsContent.getChildCount();i++) {
			TicketsDatabase ticketsDB = new TicketsDatabase(activity);
			LinearLayout ticket_item = (LinearLayout) ticketsContent.getChildAt(i).findViewById(R.id.ticket_item_layout);
			int ticketViewId = (Integer.valueOf(ticket_item.getContentDescription().toString()));
			Ticket ticket = ticketsDB.getTicketById(ticketViewId, false);
			ticketsDB.close();
			
			// Both starred: a new urgent ticket beats a non-urgent one. With equal urgency, unread
			// beats read, and when both match the newer or equally old ticket goes first.
			if(newTicket.isStars() && ticket.isStars()) {
				if(newTicket.isUrgent() && ticket.isUrgent()) {
					if(newTicket.isUnreaded() && ticket.isUnreaded()) {
							if(newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()) {
								return i;
							}
					}else if(newTicket.isUnreaded() || !ticket.isUnreaded()) {
						if(newTicket.isUnreaded() && !ticket.isUnreaded()
								|| newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()) {
							return i;
						}
					}
				}else if(newTicket.isUrgent() || !ticket.isUrgent()) {
					if(newTicket.isUrgent() && !ticket.isUrgent()
							|| (!newTicket.isUrgent() && !ticket.isUrgent()  
							&& (newTicket.isUnreaded() && ticket.isUnreaded()
							? newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()
							: (newTicket.isUnreaded() || !ticket.isUnreaded()) 
							&& (newTicket.isUnreaded() && !ticket.isUnreaded() 
									|| newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime())))) {
						return i;
					}
				}
				
			}else if(newTicket.isStars() || !ticket.isStars()) {
				// For example, a new starred ticket ahead of an unstarred listed one returns that
				// index at once.
				if(newTicket.isStars() && !ticket.isStars()) {
					return i;
				}else if(newTicket.isUrgent() && ticket.isUrgent()){
					if(newTicket.isUnreaded() && ticket.isUnreaded()) {
						if(newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()) {
						return i;
						}
					}else if(newTicket.isUnreaded() || !ticket.isUnreaded()) {
						if(newTicket.isUnreaded() && !ticket.isUnreaded() 
								|| newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()) {
							return i;
						}
					}
					
				}else if(newTicket.isUrgent() || !ticket.isUrgent()) {
					// Example: both unstarred and not urgent, the new one unread and the listed
					// one read. The both-unread test is false, so the second arm is (true || ...)
					// && (true && true || ...), which is true, and index i is returned.
					if(newTicket.isUrgent() && !ticket.isUrgent()
							|| (!newTicket.isUrgent() && !ticket.isUrgent()  
							&& (newTicket.isUnreaded() && ticket.isUnreaded()
							? newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime()
							: (newTicket.isUnreaded() || !ticket.isUnreaded())
							&& (newTicket.isUnreaded() && !ticket.isUnreaded() 
							|| newTicket.getAdded().getDateObject().getTime()>=ticket.getAdded().getDateObject().getTime())))){
						return i;
					}
				}
				
			}
		}
		return -1;
	}
	
	/**
	 * Reloads the ticket to read its current answer count, writes it on the list row and plays a
	 * short animation on it; nothing happens when the ticket has no row.
	 */
	public void setActualAnswerCount(int ticketId) {
		LinearLayout view = getTicketView(ticketId);
		if(view != null) {
			TextView ticket_answer_count = ((TextView)view.findViewById(R.id.ticket_answer_count));

			TicketsDatabase ticketsDB = new TicketsDatabase(activity);
			Ticket ticket = ticketsDB.getTicketById(ticketId, false);
			ticketsDB.close();
			
			
			// The number is written, and the count row is shown from two answers up, as in addTicket.
			ticket_answer_count.setText(String.valueOf(ticket.getNumberOfAnswer()));
			// The row is made visible here but never hidden, so a count that falls back to 1 keeps
			// showing.
			if(ticket.getNumberOfAnswer()>1) {
				((LinearLayout)ticket_answer_count.getParent()).setVisibility(View.VISIBLE);
			}
			Animation animFadein = AnimationUtils.loadAnimation(activity,R.anim.pimp_exist_small);
			ticket_answer_count.startAnimation(animFadein);
		}
	}
	
	/**
	 * Acts if the ticket is in the database or has a row. It then sets the tickets counter on the
	 * home screen, removes a row whose ticket is gone, or replaces a row by re-adding it in sorted
	 * place, or adds a row for a ticket not yet listed.
	 */
	public void update(int ticketId) {
		TicketsDatabase ticketsDB = new TicketsDatabase(activity);
		Ticket ticket = ticketsDB.getTicketById(ticketId, false);
		
		// When neither is found, only a log line is written.
		if(ticket !=null || getTicketView(ticketId) != null) {
			Limdesk.homeController.setCounter(HomeController.TICKETS, 
					ticketsDB.getCountNewTickets());
			
			LinearLayout view = getTicketView(ticketId);
			if(view != null) {
				LinearLayout viewParent = (LinearLayout) view.getParent();
				
				if(ticket == null) {
					viewParent.removeView(view);
					// The early return skips setActualAnswerCount, whose row has just been
					// removed, so the database is closed here first.
					ticketsDB.close();
					return;
				}else {
					viewParent.removeView(view);
					// The row is removed before re-adding, so getNewTicketPosition does not
					// compare the ticket with its own old row.
					addTicket(ticket, true);
				}
				
			}else if(ticket != null) {
				addTicket(ticket, true);
			}
			setActualAnswerCount(ticketId);
			ticketsDB.close();
		}else {
			ticketsDB.close();
			Limdesk.Log(activity, "Update ticket "+ticketId+": is Null. (TicketController)");
		}
	}
	
}
