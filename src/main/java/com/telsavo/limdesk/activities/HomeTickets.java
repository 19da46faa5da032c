/*
 * Shows stored tickets in a pull-to-refresh list, pages more in from the server, animates marked
 * rows and redraws a ticket's star after an update. The constructor gives the star handler and
 * loadNotification to the shared ticketController and posts generateTicketsView. That method wires
 * the listeners, updates the home tickets counter and adds one page of rows. Server answers for
 * both pull-down and load-more go to handlerAPI, which rebuilds the list. Views are looked up
 * through the static global_view, so every instance and handler works on the most recently
 * constructed view.
 */
package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLimdeskScrollView;
import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.click.OnTicketStarClickListener;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.view_controllers.HomeController;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeTickets  {
	public static int page = 1;
	/**
	 * Because page starts at 1, this initial value of 1 stops joinNewTicketsHandler from
	 * requesting any further page unless it is raised elsewhere.
	 */
	public static int total_pages = 1;

	public static int on_page = 15;
	/**
	 * Row heights, read by child position in tickets_content for the collapse and expand
	 * animations; all start at 0, and the handler adds entries for rows past the eighth.
	 */
	int[] post_height = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * This is static, so all instances share it and each construction replaces it;
	 * generateTicketsView, handler and handlerAPI all find their views through it.
	 */
	static View global_view = null;
	Handler handler1 = new Handler();

	public HomeTickets(Activity activity, View view,
            LoadNotification loadNotification) {
		this.activity = activity;
		global_view = view;
		this.loadNotification = new LoadNotification(activity,
				R.layout.popup_load);
		page = 1;
		this.loadNotification = loadNotification;
		Limdesk.ticketController.setChangeStarHandler(changeStarHandler);
		Limdesk.ticketController.setLoadNotification(loadNotification);
		// Posting defers generateTicketsView to a later pass of this thread's message loop; r is
		// already set because field initializers run before the constructor body.
		handler1.post(r);
	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			generateTicketsView();

		}
	};

	Activity activity;
	private LoadNotification loadNotification;
	private PullToRefreshLimdeskScrollView ptrlsv;

	public void generateTicketsView() {
		ptrlsv = (PullToRefreshLimdeskScrollView) global_view
				.findViewById(R.id.pull_to_refresh_scrollview_tickets);
		ptrlsv.setNewEntryView(activity,joinNewTicketsHandler);
		ptrlsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Down!");
				if (Limdesk.loadedClients != null) {
					Limdesk.loadedClients.clear();
				}
				page = 1;
				ErrorNotification.clearErrors(activity);
				Limdesk.CONNECTION_PROBLEM=false;
				LimdeskAPI.getAllTickets(activity, handlerAPI, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Up!");
			}
		});

		LinearLayout tickets_content = (LinearLayout) global_view
				.findViewById(R.id.tickets_content);
		Limdesk.ticketController.setTicketsContent(tickets_content);

		TicketsDatabase ticketsDB = new TicketsDatabase(activity);
		ArrayList<Ticket> tickets = ticketsDB.getAllTickets();
		// The new-ticket count for the home counter is read before the database is closed.
		Limdesk.homeController.setCounter(HomeController.TICKETS, ticketsDB.getCountNewTickets());
		ticketsDB.close();

		TextView no_data_to_show = (TextView) global_view
				.findViewById(R.id.no_data_to_show);

		if (tickets.size() == 0) {
			no_data_to_show.setVisibility(View.VISIBLE);
		} else {
			no_data_to_show.setVisibility(View.GONE);
		}

		// While loading, as after a load-more request, the rows are kept so the new page is
		// appended; otherwise the list is cleared first.
		if (!loadNotification.isLoading()) {
			tickets_content.removeAllViews();
		}

		
		Limdesk.Log(activity, "---- START GENERATE TICKETS UI");
		// Indexes start at (page-1)*on_page, so page 2 starts at 15, and they run up to the end
		// index Helpers.getArraySize gives for the list size, on_page and page.
		for (int i = (page - 1) * on_page; i < Helpers.getArraySize(
				tickets.size(), on_page, page); i++) {

			Limdesk.ticketController.addTicket(tickets.get(i), false);

		}

		loadNotification.hide();
		Limdesk.Log(activity, "---- END GENERATE TICKETS");
	}

	/**
	 * msg.what: 1 = collapse and fade out marked entries; 2 = expand and
	 * fade them in
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LinearLayout tickets_content = (LinearLayout) global_view
					.findViewById(R.id.tickets_content);
			// Growing the array to the child count keeps post_height[i] in range for every row the
			// loops visit; copyOf keeps the old heights and fills new slots with 0.
			if (post_height.length < tickets_content.getChildCount())
				post_height = Arrays.copyOf(post_height, tickets_content.getChildCount());
			// Case 1 shrinks each marked row from its stored height to 0 while fading it out, and
			// case 2 reverses both; a row whose stored height is 0 stays at height 0 after
			// expanding.
			switch (msg.what) {
			case 1:
				for (int i = 0; i < tickets_content.getChildCount(); i++) {

					// Only rows whose content description is "1" are animated. Every child needs a
					// content description.
					if (tickets_content.getChildAt(i).getContentDescription()
							.equals("1")) {
						Helpers.LimdeskAnimation(tickets_content.getChildAt(i), Helpers.ANIMATE_HEIGHT, post_height[i],
								0, 300);
						Helpers.LimdeskAnimation(tickets_content.getChildAt(i), Helpers.ANIMATE_ALPHA, 1, 0,
								300);

					}

				}
				break;
			case 2:
				for (int i = 0; i < tickets_content.getChildCount(); i++) {

					if (tickets_content.getChildAt(i).getContentDescription()
							.equals("1")) {
						Helpers.LimdeskAnimation(tickets_content.getChildAt(i), Helpers.ANIMATE_HEIGHT, 0,
								post_height[i], 300);
						Helpers.LimdeskAnimation(tickets_content.getChildAt(i), Helpers.ANIMATE_ALPHA, 0, 1,
								300);

					}

				}
				break;
			}

		};
	};

	Handler handlerAPI = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Rebuilding before onRefreshComplete ends the pull indicator only once the rows are
			// in place; ERROR instead hides the loading popup, sets the shared connection flag and
			// shows the error popup.
			case LimdeskAPI.API_RESPONSE_OK:
				generateTicketsView();
				ptrlsv.onRefreshComplete();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				loadNotification.hide();
				Limdesk.CONNECTION_PROBLEM=true;
				ptrlsv.onRefreshComplete();
				new ErrorNotification(activity, R.layout.popup_error)
						.showErrorNotification();
				break;
			}
		};
	};
	Handler joinNewTicketsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 23:
				Log.i("LOAD","MORE CLIENTS: isLoading:"+loadNotification.isLoading()+" "+page+"<"+total_pages);
				// Only code 23 is handled: a further page is requested while nothing is loading
				// and page is below total_pages, so page never passes total_pages.
				if (!loadNotification.isLoading() && page < total_pages) {
					Log.i("LOAD","MORE CLIENTS "+page);
					page++;

					LimdeskAPI.getAllTickets(activity, handlerAPI, page);
					loadNotification.show();
				}
				break;
			}
		};
	};

	Handler changeStarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case LimdeskAPI.API_RESPONSE_OK:
				ImageView star = (ImageView) msg.obj;
				TicketsDatabase ticketsDB = new TicketsDatabase(activity);
				// msg.arg1 holds the ticket id and msg.obj the star view; the ticket is re-read so
				// the icon follows the stored star flag.
				Ticket ticket = ticketsDB.getTicketById(msg.arg1, false);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) star
						.getLayoutParams();
				if (ticket.isStars()) {
					star.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.ticket_star_small));
				} else {
					star.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.ticket_star_empty_small));
				}
				// The layout params captured before the drawable swap are set back on the star
				// afterwards.
				star.setLayoutParams(layoutParams);
				// A new listener built with the re-read ticket replaces the old one, so the next
				// tap works from the updated ticket and reports back to this same handler.
				star.setOnClickListener(new OnTicketStarClickListener(activity,
						ticket, changeStarHandler, star));

				ticketsDB.close();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				loadNotification.hide();
				new ErrorNotification(activity,
						R.layout.popup_ticket_update_error).showErrorNotification();
				break;
			}
		};
	};

}
