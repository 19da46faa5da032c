/*
 * Runs a guided showcase tour over the given activity as soon as it is constructed. It dims the
 * content view, queues six showcase steps and shows them. The steps cover the home button, three
 * fixed ids, the search action and the add item. When ShowcaseViews reports the showcase
 * acknowledged, the callback restores full opacity on the dimmed views. It then stores false under
 * Settings.LIM_TOUR in the default shared preferences.
 */
package com.telsavo.limdesk.tour;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Settings;

import java.util.ArrayList;

public class StartupTour {
	
	Activity activity;
	View content;
	/**
	 * Views dimmed while the tour runs. The acknowledgement callback iterates this same list to
	 * restore them, so anything dimmed must be added here.
	 */
	ArrayList<View> views;
	
	public StartupTour(Activity activity, View content) {
		this.activity = activity;
		this.content = content;
		
		generateTour();
	}
	
	
	public void generateTour() {
		views = new ArrayList<View>();
		views.add(content);
		
		ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();
		// The same fade settings are shared by every step below.
		configOptions.fadeInDuration = 200;
		configOptions.fadeOutDuration = 200;

		ShowcaseViews mViews = new ShowcaseViews(activity, new ShowcaseViews.OnShowcaseAcknowledged() {
			@Override
			public void onShowCaseAcknowledged(ShowcaseView showcaseView) {
				// Restore dimmed views
				for (View view : views) {
					dimView(view, false);
				}
				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = settings.edit();
				// commit() writes the preference synchronously before the callback returns.
				editor.putBoolean(Settings.LIM_TOUR, false);
				editor.commit();
			}
		});
		
		// Dim views
		for (View view : views) {
			dimView(view, true);
		}
				
		mViews.addView(new ShowcaseViews.ItemViewProperties(android.R.id.home, R.string.tour_startup_title, R.string.tour_startup_details, 0.5f, configOptions));
		
		mViews.addView(new ShowcaseViews.ItemViewProperties(998855, R.string.tour_activities_title, R.string.tour_activities_details, 0.7f, configOptions));

		mViews.addView(new ShowcaseViews.ItemViewProperties(998856, R.string.tour_tickets_title, R.string.tour_tickets_details, 0.7f, configOptions));
		
		mViews.addView(new ShowcaseViews.ItemViewProperties(998857, R.string.tour_clients_title, R.string.tour_clients_details, 0.7f, configOptions));

		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.action_search, R.string.tour_search_title, R.string.tour_search_details, 0.7f, configOptions));	

		mViews.addView(new ShowcaseViews.ItemViewProperties(R.id.add_item, R.string.tour_add_title, R.string.tour_add_details, 0.7f, configOptions));	

		mViews.show();
	}

	/******************************************************************************
	* Dim / normal
	******************************************************************************/
	public static void dimView(View view, boolean dimmed) {
		if (dimmed) {
			// 0.2 alpha dims the view to a fifth of full opacity; 1 restores it.
			view.setAlpha(0.2f);
		} else {
			view.setAlpha(1f);
		}
	}
	
}
