/*
 * Synchronisation settings screen with a single notifications switch, stored in the default
 * SharedPreferences under Settings.LIM_NOTIFY. SettingsController builds the switch row, which
 * starts from the stored value, or true when none is stored. Changes are reported to
 * notificationHandler, which writes them through the editor created in onCreate.
 */
package com.telsavo.limdesk.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.view_controllers.SettingsController;

public class SettingsSynchronisation extends ActionBarActivity {

	public static boolean active = false;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_settings_synchronisation);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// One editor is kept for the activity's lifetime and reused for every change.
		editor = settings.edit();

		LinearLayout settings_child_items = (LinearLayout) findViewById(R.id.settings_child_items);
		View settingsNotification = SettingsController.addSettingsItem(this,
				R.string.settings_synchronisation_notification,
				R.string.settings_synch_notifications_detail);

		LinearLayout optionItem = (LinearLayout) settingsNotification
				.findViewById(R.id.optionItem);

		SettingsController.setSwitchSettings(this, optionItem,
				notificationHandler,
				settings.getBoolean(Settings.LIM_NOTIFY, true));

		settings_child_items.addView(settingsNotification);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_synchronisation, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// Up goes through onBackPressed so it gets the same exit animation as the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// overridePendingTransition follows finish() so this exit uses fade_in_show and
		// slide_out_left instead of the default animation.
		finish();
		overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
	}

	Handler notificationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 0 stores false and 1 stores true. The commit below then runs for any code,
			// writing synchronously, and writes nothing new when no value was put.
			case 0:
				editor.putBoolean(Settings.LIM_NOTIFY, false);
				break;
			case 1:
				editor.putBoolean(Settings.LIM_NOTIFY, true);
				break;
			}
			editor.commit();

		};
	};
}
