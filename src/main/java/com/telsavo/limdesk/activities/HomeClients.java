/*
 * Shows the stored clients in a pull-to-refresh list and pages more in from the server. The
 * constructor posts generateClientsView, which wires the pull-down listener, the load-more handler
 * and the star and VIP handlers into the view and the shared clientController, then adds one page
 * of rows from ClientsDatabase. Pull-down resets the static page to 1 and fetches page 1, while
 * load-more raises page and fetches that page. Both answers arrive in handler, which rebuilds the
 * list.
 */
package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telsavo.limdesk.classes.Client;
import com.telsavo.limdesk.database.ClientsDatabase;

import java.util.ArrayList;

public class HomeClients  {
	public static int page = 1;
	/**
	 * Nothing here assigns this, so with its initial 2 only page 2 is ever requested by load-more
	 * unless it is changed elsewhere.
	 */
	public static int total_pages = 2;

	public static int on_page = 15;
	Handler handler1 = new Handler();
	private LoadNotification loadNotification;

	public HomeClients(Activity activity, View view,
			LoadNotification loadNotification,Menu menu) {
		this.activity = activity;
		this.view = view;
		this.menu = menu;
		page = 1;
		this.loadNotification = loadNotification;
		// Field initializers, r among them, run before this body, so r is already set; posting it
		// runs generateClientsView on a later pass of this thread's message loop instead of inside
		// the constructor.
		handler1.post(r);
	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			generateClientsView();

		}
	};

	private PullToRefreshLimdeskScrollView ptrlsv;

	/***
	 * Generate list of clients
	 */
	public void generateClientsView() {
		Limdesk.Log(activity, "---- START GENERATE CLIENTS");
		ptrlsv = (PullToRefreshLimdeskScrollView) view
				.findViewById(R.id.pull_to_refresh_scrollview_clients);
		ptrlsv.setNewEntryView(activity, joinNewClientsHandler);

		ptrlsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Down!");

				// Emptying the shared loaded list and restarting at page 1 means the answer
				// rebuilds from the first page; the connection flag and shown errors are cleared
				// before the new request goes out.
				if (Limdesk.loadedClients != null) {
					Limdesk.loadedClients.clear();
				}
				page = 1;
				ErrorNotification.clearErrors(activity);
				Limdesk.CONNECTION_PROBLEM = false;
				LimdeskAPI.getAllClients(activity, handler, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Up!");

			}
		});

		LinearLayout client_content = (LinearLayout) view
				.findViewById(R.id.clients_content);

		Limdesk.clientController.setClientsContent(client_content);
		Limdesk.clientController.setChangeStarHandler(changeStarHandler);
		Limdesk.clientController.setChangeVipHandler(changeVipHandler);

		ClientsDatabase clientsDB = new ClientsDatabase(activity);
		ArrayList<Client> clientArrayList = clientsDB.getAllClients();
		clientsDB.close();

		TextView no_data_to_show = (TextView) view
				.findViewById(R.id.no_data_to_show);

		if (clientArrayList.size() == 0) {
			no_data_to_show.setVisibility(View.VISIBLE);
		} else {
			no_data_to_show.setVisibility(View.GONE);
		}

		// When loadNotification reports loading, as after joinNewClientsHandler called show(), the
		// existing rows are kept and this page is appended; otherwise the list is cleared and
		// rebuilt.
		if (!loadNotification.isLoading()) {
			client_content.removeAllViews();
		}

		// Only the current page is added: with on_page 15 and page 3 the first index is (3-1)*15 =
		// 30, and the end index comes from Helpers.getArraySize given the list size, on_page and
		// page.
		for (int i = (page - 1) * on_page; i < Helpers.getArraySize(
				clientArrayList.size(), on_page, page); i++) {

			Limdesk.clientController.addClient(clientArrayList.get(i), false);
		}

		loadNotification.hide();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:
				generateClientsView();
				ptrlsv.onRefreshComplete();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				Limdesk.CONNECTION_PROBLEM = true;
				loadNotification.hide();
				ptrlsv.onRefreshComplete();

				new ErrorNotification(activity, R.layout.popup_error)
						.showErrorNotification();
				break;
			}
		};
	};
	Handler joinNewClientsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 23:
				Log.i("LOAD","MORE CLIENTS: isLoading:"+loadNotification.isLoading()+" "+page+"<"+total_pages);
				// Only code 23 is handled, and a page is requested only while nothing is loading
				// and page is below total_pages, so page never goes past total_pages.
				if (!loadNotification.isLoading() && page < total_pages) {
					Log.i("LOAD","MORE CLIENTS "+page);
					page++;

					LimdeskAPI.getAllClients(activity, handler, page);
					loadNotification.show();
				}
				break;
			}
		};
	};

	private Activity activity;
	private View view;
	private Menu menu;

	Handler changeStarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// msg.obj carries the star ImageView and msg.arg1 the client id; the client is re-read
			// from the database and passed to setClientStar before the database is closed.
			case LimdeskAPI.API_RESPONSE_OK:
				ImageView star = (ImageView) msg.obj;
				ClientsDatabase clientsDB = new ClientsDatabase(activity);
				Client client = clientsDB.getClientById(msg.arg1);

				Limdesk.clientController.setClientStar(client, star, false);
				clientsDB.close();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				new ErrorNotification(activity,
						R.layout.popup_ticket_update_error).showErrorNotification();
				break;
			}
		};
	};
	/**
	 * Same flow as changeStarHandler, applied to the VIP icon through setClientVip.
	 */
	Handler changeVipHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case LimdeskAPI.API_RESPONSE_OK:
				ImageView vip = (ImageView) msg.obj;
				ClientsDatabase clientsDB = new ClientsDatabase(activity);
				Client client = clientsDB.getClientById(msg.arg1);

				Limdesk.clientController.setClientVip(client, vip, false);
				clientsDB.close();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				new ErrorNotification(activity,
						R.layout.popup_ticket_update_error).showErrorNotification();
				break;
			}
		};
	};
}
