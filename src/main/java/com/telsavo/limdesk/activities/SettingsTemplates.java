package com.telsavo.limdesk.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.classes.ResponseTemplate;
import com.telsavo.limdesk.click.OnUDSettingsAdd;
import com.telsavo.limdesk.click.OnUDSettingsEdit;
import com.telsavo.limdesk.click.OnUDSettingsRemove;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.view_controllers.SettingsController;

import java.util.ArrayList;

/**
 * Lists the stored response templates, one row each with edit and remove controls; the menu item
 * adds a new one.
 */
public class SettingsTemplates extends ActionBarActivity {

	public static boolean active = false;
	LinearLayout settings_child_items;
	LoadNotification loadNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_settings_templates);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		loadNotification = new LoadNotification(this, R.layout.popup_load);

		settings_child_items = (LinearLayout) findViewById(R.id.settings_child_items);
		buildList();
	}

	/**
	 * Rebuilds the rows from ResponseTemplatesDatabase, which the API handlers have already
	 * updated.
	 */
	void buildList() {
		settings_child_items.removeAllViews();
		ResponseTemplatesDatabase rpDB = new ResponseTemplatesDatabase(this);
		ArrayList<ResponseTemplate> templates = rpDB.getAllResponseTemplates();
		rpDB.close();
		if (templates == null)
			return;

		for (ResponseTemplate template : templates) {
			View templateItem = SettingsController.addSettingsItem(this,
					template.getName(), template.getContent());

			LinearLayout optionItem = (LinearLayout) templateItem
					.findViewById(R.id.optionItem);

			SettingsController.setUDSettings(this, optionItem, template,
					new OnUDSettingsEdit(this, template, handler, loadNotification),
					new OnUDSettingsRemove(this, template, handler, loadNotification));

			settings_child_items.addView(templateItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_templates, menu);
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
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.settings_templates_add:
			new OnUDSettingsAdd(this, handler, loadNotification).onClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
	}

	/**
	 * Receives the add, edit and remove replies. The OnUD* listeners only show the loading popup,
	 * so it is hidden here for every code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadNotification.hide();

			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:
				buildList();
				break;
			default:
				new ErrorNotification(SettingsTemplates.this,
						R.layout.popup_error).showErrorNotification();
				break;
			}
		}
	};
}
