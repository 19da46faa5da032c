package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.telsavo.limdesk.database.ActivitiesDatabase;

import java.util.ArrayList;

/**
 * Builds the activity board from the local ActivitiesDatabase, one page of on_page rows at a time,
 * as HomeTickets and HomeClients build their lists. page and total_pages are static, so every
 * instance shares them; the activities API answer sets on_page and total_pages.
 */
public class HomeBoard  {
	public static int page = 1;
	public static int total_pages = 1;

	public static int on_page = 15;
	Handler handler1 = new Handler();
	private LoadNotification loadNotification;

	public HomeBoard(Activity activity, View view,
			LoadNotification loadNotification) {
		this.activity = activity;
		this.view = view;
		// page is static, so each new screen resets it here.
		page = 1;
		this.loadNotification = loadNotification;
		// The first build is posted to this thread's message loop, like its siblings'.
		handler1.post(r);
	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			generateBoardView();

		}
	};

	private Activity activity;
	private View view;
	private PullToRefreshLimdeskScrollView ptrlsv;

	public void generateBoardView() {
		ptrlsv = (PullToRefreshLimdeskScrollView) view
				.findViewById(R.id.pull_to_refresh_scrollview_board);
		ptrlsv.setNewEntryView(activity, joinNewActivitiesHandler);
		ptrlsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Down!");
				// Pull down starts over from page 1 with the error state cleared.
				if (Limdesk.loadedClients != null) {
					Limdesk.loadedClients.clear();
				}
				page = 1;
				ErrorNotification.clearErrors(activity);
				Limdesk.CONNECTION_PROBLEM = false;
				LimdeskAPI.getAllActivities(activity, handler, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Limdesk.Log(activity, "Pull Up!");
			}
		});

		LinearLayout board_content = (LinearLayout) view
				.findViewById(R.id.board_content);
		Limdesk.homeController.setActivitiesContent(board_content);

		ActivitiesDatabase activitiesDB = new ActivitiesDatabase(activity);
		ArrayList<com.telsavo.limdesk.classes.Activity> activities = activitiesDB
				.getAllActivities();
		activitiesDB.close();
		// null means the read failed; the board then shows as empty.
		if (activities == null) {
			activities = new ArrayList<>();
		}

		TextView no_data_to_show = (TextView) view
				.findViewById(R.id.no_data_to_show);

		if (activities.size() == 0) {
			no_data_to_show.setVisibility(View.VISIBLE);
		} else {
			no_data_to_show.setVisibility(View.GONE);
		}

		// While a page is loading, existing rows stay and the next page is appended; otherwise the
		// board is rebuilt. Rows come newest first from the database.
		if (!loadNotification.isLoading()) {
			board_content.removeAllViews();
		}

		for (int i = (page - 1) * on_page; i < Helpers.getArraySize(
				activities.size(), on_page, page); i++) {

			Limdesk.homeController.addActivity(activities.get(i), false);
		}

		loadNotification.hide();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 111 rebuilds from the database after a fetch; 222 sets the connection-problem flag
			// and shows the error popup.
			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:
				generateBoardView();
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
	Handler joinNewActivitiesHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 23:
				Log.i("LOAD","MORE ACTIVITIES: isLoading:"+loadNotification.isLoading()+" "+page+"<"+total_pages);
				// Ignored while a page is loading or the last page is reached; page is raised
				// before the request, so the request asks for the next page.
				if (!loadNotification.isLoading() && page < total_pages) {
					page++;

					LimdeskAPI.getAllActivities(activity, handler, page);
					loadNotification.show();
				}
				break;
			}
		};
	};
}
