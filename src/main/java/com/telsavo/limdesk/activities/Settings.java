/*
 * Settings menu screen: onCreate fills settings_content with four tappable rows for
 * synchronisation, response templates, import and error reporting. Each row is built from a
 * background drawable, title and description strings and its own click listener. The screen
 * records whether it is showing in the static active flag. It leaves with the same custom
 * transition for both back and the up arrow.
 */
package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.click.OnSettingSynchClick;
import com.telsavo.limdesk.click.OnSettingTemplatesClick;
import com.telsavo.limdesk.click.OnSettingsImportClick;
import com.telsavo.limdesk.click.OnSettingsReportErrorsClick;

public class Settings extends ActionBarActivity {

	/**
	 * True from onResume until onStop, so other code can check whether this screen is showing.
	 */
	public static boolean active = false;

	/**
	 * Preference key for the notification switch that SettingsSynchronisation writes; a missing
	 * value is read as true there.
	 */
	public static String LIM_NOTIFY = "limdesk_notification";
	public static String LIM_TOUR = "limdesk_tour";
	LinearLayout settings_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before the layout is set, so crashes from here on in threads without their own
		// handler go to UncaughtExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_settings);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		settings_content = (LinearLayout) findViewById(R.id.settings_content);

		// Rows appear in the order they are added here.
		addSettingsItemRes(R.drawable.bg_settings_synch,
				R.string.settings_synch_title,
				R.string.settings_synch_description,
				new OnSettingSynchClick(this));

		addSettingsItemRes(R.drawable.bg_settings_response_templates,
				R.string.settings_templates_title,
				R.string.settings_templates_description,
				new OnSettingTemplatesClick(this));

		addSettingsItemRes(R.drawable.bg_settings_import,
				R.string.settings_import_title,
				R.string.settings_import_description,
				new OnSettingsImportClick(this));

		addSettingsItemRes(R.drawable.bg_settings_report,
				R.string.settings_report_errors_title,
				R.string.settings_report_errors_description,
				new OnSettingsReportErrorsClick(this));
	}

	private void addSettingsItemRes(int resBg, int resTitle,
			int resDescription, View.OnClickListener onclick) {

		// Both string ids are resolved to text before delegating, so addSettingsItem deals only in
		// strings.
		addSettingsItem(resBg, getResources().getString(resTitle),
				getResources().getString(resDescription), onclick);
	}

	private void addSettingsItem(int resBg, String resTitle,
			String resDescription, View.OnClickListener onclick) {
		// Inflating with a null parent drops the row root's layout_ attributes, and addView later
		// gives the row the default parameters of settings_content.
		View setting_item = getLayoutInflater().inflate(
				R.layout.setting_item, null);
		LinearLayout settings_item_bg = (LinearLayout) setting_item
				.findViewById(R.id.settings_item_bg);
		TextView title = (TextView) setting_item
				.findViewById(R.id.settings_item_title);
		TextView description = (TextView) setting_item
				.findViewById(R.id.settings_item_description);

		settings_item_bg.setBackgroundResource(resBg);
		title.setText(resTitle);
		description.setText(resDescription);
		// Only the background layout gets the listener, so a tap counts only when it lands inside
		// it.
		settings_item_bg.setOnClickListener(onclick);

		settings_content.addView(setting_item);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// The up arrow goes through onBackPressed so both exits share one transition.
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		// This must follow finish() directly for these animations to replace the default exit
		// animation.
		overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
	}
}
