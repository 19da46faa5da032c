/*
 * A screen for writing a new post. It shows the logged-in user's avatar and name, and sends the
 * text through LimdeskAPI.addActivity when the check action is tapped. The API answers through
 * addActivityHandler with a result code. Each code hides the loading popup, then either marks the
 * text field, shows an error popup, or sets an OK result and closes the screen.
 */
package com.telsavo.limdesk.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.classes.LoggedUser;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddActivity extends ActionBarActivity {

	/**
	 * Static, so it is shared by every instance. It is true between onResume and onStop.
	 */
	public static boolean active = false;
	LoadNotification loadNotification;
    EditText board_post_content;

	/**
	 * Messages arrive on the thread that created this Handler. msg.what holds one of the
	 * LimdeskAPI response codes.
	 */
	Handler addActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_INVALID_DATA:
				loadNotification.hide();
				// For invalid data, msg.obj is a JSON object of per-field errors. getString throws
				// if "content" is missing, and that exception is caught and logged.
				JSONObject errors = (JSONObject) msg.obj;
				try {
					if (!errors.getString("content").equals("")) {
						board_post_content.setError(getResources().getString(
								R.string.ticket_add_error_content));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Limdesk.Log(AddActivity.this, Helpers.throwableToString(ex));
				}
				Log.i("errors", errors.toString());
				break;
			case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
				loadNotification.hide();
				new ErrorNotification(AddActivity.this,
						R.layout.popup_add_ticket_error).showErrorNotification();
				break;
			case LimdeskAPI.API_RESPONSE_OK:
				loadNotification.hide();
				setResult(Helpers.FOR_RESULT_OK);
				// finishActivity ends any activity this screen started with that request code.
				// onBackPressed then finishes this screen with the slide-out animation.
				AddActivity.this.finishActivity(Helpers.FOR_RESULT_ADD_ACTIVITY);
				onBackPressed();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				loadNotification.hide();
				new ErrorNotification(AddActivity.this,
						R.layout.popup_add_ticket_error).showErrorNotification();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a crash handler that logs the top stack frame and then passes the crash on to
		// the handler that was the default before the app's own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				AddActivity.this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_add_entry);
		ImageView board_client_image = (ImageView) findViewById(R.id.board_client_image);
		TextView board_client_name = (TextView) findViewById(R.id.board_client_name);
		TextView board_post_time = (TextView) findViewById(R.id.board_post_time);
		board_post_content = (EditText) findViewById(R.id.board_post_content);

		UsersDatabase db = new UsersDatabase(AddActivity.this);
		LoggedUser lu = db.getLoggedUser();
		db.close();
		// With no logged-in user the screen closes at once, before loadNotification is created.
		if (lu == null) {
			finish();
			return;
		}
		Helpers.setAvatar(lu.getUser(), board_client_image);
		board_client_name.setText(lu.getUser().getName());
		board_post_time.setText("");
		loadNotification = new LoadNotification(this,
				R.layout.popup_add_activity);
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
		getMenuInflater().inflate(R.menu.add_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
			return true;
		case R.id.entry_add_check:
			RequestParams params = new RequestParams();
			params.put("content", board_post_content.getText().toString());
			loadNotification.show();
			LimdeskAPI.addActivity(AddActivity.this, addActivityHandler,
					params);
			// Clears any earlier field error as soon as the request is sent. A new error appears
			// only if the response reports invalid content.
			board_post_content.setError(null);
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
	}
}
