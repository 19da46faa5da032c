/*
 * A form for creating a client. createView builds one info category containing name, NIP/PESEL,
 * phone, email and address fields. The check action sends them through LimdeskAPI.addClient. The
 * reply reaches addClientHandler, which hides the loading popup. On success it sets an OK result,
 * opens the new client's screen with the id from msg.arg1, and closes this form. Invalid data
 * marks the offending fields, and other errors show a popup.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.click.OnAddAgentClick;
import com.telsavo.limdesk.click.OnClientClick;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class AddClient extends ActionBarActivity {
	/**
	 * Static flag shared by all instances. It is true only between onResume and onStop.
	 */
	public static boolean active = false;
	EditText clientName;
	EditText clientPhone;
	EditText clientEmail;
	EditText clientNipPesel;
	EditText clientAddress;
	LoadNotification loadNotification;
	Handler addClientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LimdeskAPI.API_RESPONSE_OK:
				loadNotification.hide();
				setResult(Helpers.FOR_RESULT_OK);
				AddClient.this.finishActivity(Helpers.FOR_RESULT_ADD_CLIENT);
				// OnClientClick is called directly with a null view to open the client whose value
				// arrived in msg.arg1. This form then finishes via onBackPressed.
				new OnClientClick(AddClient.this, msg.arg1).onClick(null);
				onBackPressed();
				break;
			case LimdeskAPI.API_RESPONSE_ERROR:
				loadNotification.hide();
				new ErrorNotification(AddClient.this,
						R.layout.popup_add_client_error).showErrorNotification();
				break;
			case LimdeskAPI.API_RESPONSE_INVALID_DATA:
				loadNotification.hide();
				JSONObject errors = (JSONObject) msg.obj;
				// All field checks share one try block. getString throws when a key is missing, so
				// a reply without, say, "phone" also skips the email and address checks after it.
				// The exception is logged.
				try {
					if (!errors.getString("name").equals("")) {
						// A name error is shown only when its text contains "nameExists". Any
						// other non-empty name error leaves the field unmarked.
						if (errors.getString("name").contains("nameExists"))
							clientName.setError(getResources().getString(
									R.string.add_client_name_exist));
					}
					// The NIP/PESEL, phone, email and address fields all get the same generic
					// "incorrect content" message.
					if (!errors.getString("nippesel").equals("")) {
						clientNipPesel.setError(getResources().getString(
								R.string.add_content_incorrect));
					}
					if (!errors.getString("phone").equals("")) {
						clientPhone.setError(getResources().getString(
								R.string.add_content_incorrect));
					}
					if (!errors.getString("email").equals("")) {
						clientEmail.setError(getResources().getString(
								R.string.add_content_incorrect));
					}
					if (!errors.getString("address").equals("")) {
						clientAddress.setError(getResources().getString(
								R.string.add_content_incorrect));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Limdesk.Log(AddClient.this, Helpers.throwableToString(ex));
				}
				Log.i("errors", errors.toString());
				break;
			case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
				loadNotification.hide();
				new ErrorNotification(AddClient.this,
						R.layout.popup_add_client_error).showErrorNotification();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the app-wide default crash handler. The new one chains to the handler that was
		// in place before the app's own, not to the previous screen's.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				AddClient.this));
		setContentView(R.layout.activity_add_client);
		// The popup must exist before the first menu tap, since the check action and every handler
		// branch call show or hide on it.
		loadNotification = new LoadNotification(this, R.layout.popup_load);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		createView();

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
		getMenuInflater().inflate(R.menu.add_client, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
			return true;
		// No checks are made on this side; empty fields are sent as empty strings and the server
		// decides what is invalid.
		case R.id.check_ok:
			loadNotification.show();

			RequestParams params = new RequestParams();
			params.put("name", clientName.getText().toString());
			params.put("nippesel", clientNipPesel.getText().toString());
			params.put("phone", clientPhone.getText().toString());
			params.put("email", clientEmail.getText().toString());
			params.put("address", clientAddress.getText().toString());
			LimdeskAPI.addClient(AddClient.this, addClientHandler, params);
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

	/**
	 * The edit fields must be assigned here before any response arrives, because the handler calls
	 * setError on them. Each field starts empty.
	 */
	private void createView() {
		ImageView clientImage = (ImageView) findViewById(R.id.client_image);
		clientImage.setImageDrawable(getResources().getDrawable(
				R.drawable.avatar_none));
		clientName = ((EditText) findViewById(R.id.client_name_edit));
		clientName.setText("");
		clientName.setHint(getResources().getString(
				R.string.add_client_hint_client_name));
		LinearLayout addCategories = (LinearLayout) findViewById(R.id.client_info_categories);
		LinearLayout infoCategory;
		infoCategory = (LinearLayout) addClientInfoCategory(getResources()
				.getString(R.string.client_category_info));
		clientNipPesel = addClientEditCategoryField(infoCategory,
				R.string.client_nip, "");
		clientPhone = addClientEditCategoryField(infoCategory,
				R.string.client_phone1, "");
		clientEmail = addClientEditCategoryField(infoCategory,
				R.string.client_email, "");
		clientAddress = addClientEditCategoryField(infoCategory,
				R.string.client_address, "");
		addCategories.addView(infoCategory);
	}

	private View addClientInfoCategory(String categoryName) {
		View clientInfoCategory = getLayoutInflater().inflate(
				R.layout.client_info_category, null);
		TextView clientCategoryName = (TextView) clientInfoCategory
				.findViewById(R.id.client_category_name);
		clientCategoryName.setText(categoryName);
		
		return clientInfoCategory;
	}

	/**
	 * Adds one labelled edit row to a category's content area and returns its EditText, so the
	 * caller can keep a reference for reading and error marking. The first call on a category
	 * removes the empty placeholder; later calls find none and skip that step.
	 */
	private EditText addClientEditCategoryField(View infoCategory, int key,
			String value) {
		LinearLayout categoryContent = (LinearLayout) infoCategory
				.findViewById(R.id.client_info_category_content);
		TextView clientCategoryItemEmpty = (TextView) categoryContent
				.findViewById(R.id.empty_field);
		if (clientCategoryItemEmpty != null) {
			categoryContent.removeView(clientCategoryItemEmpty);
		}
		LinearLayout clientInfoItem = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.client_edit_item, null);
		TextView clientInfoKey = (TextView) clientInfoItem
				.findViewById(R.id.client_category_item_key);
		// The editable value is taken by position as the second child of the inflated row, so the
		// client_edit_item layout must keep it in that slot.
		EditText clientInfoValue = (EditText) clientInfoItem.getChildAt(1);
		clientInfoKey.setText(getResources().getString(key));
		clientInfoValue.setText(value);
		categoryContent.addView(clientInfoItem);
		return clientInfoValue;
	}

	@SuppressWarnings("unused")
	private void addClientEditCategoryTextarea(View infoCategory, String value) {
		LinearLayout categoryContent = (LinearLayout) infoCategory
				.findViewById(R.id.client_info_category_content);
		TextView clientCategoryItemEmpty = (TextView) categoryContent
				.findViewById(R.id.empty_field);
		if (clientCategoryItemEmpty != null) {
			categoryContent.removeView(clientCategoryItemEmpty);
		}
		View clientInfoItem = getLayoutInflater().inflate(
				R.layout.client_edit_item_textarea, null);
		EditText clientInfoValue = (EditText) clientInfoItem
				.findViewById(R.id.client_category_item_textarea_value);
		clientInfoValue.setText(value);
		categoryContent.addView(clientInfoItem);
	}

	@SuppressWarnings("unused")
	private void addAgents(View categoryContent) {
		LinearLayout content = (LinearLayout) categoryContent
				.findViewById(R.id.client_info_category_content);
		TextView clientCategoryItemEmpty = (TextView) content
				.findViewById(R.id.empty_field);
		if (clientCategoryItemEmpty != null) {
			content.removeView(clientCategoryItemEmpty);
		}
		View addAgentButton = getLayoutInflater().inflate(
				R.layout.button_add_agent, null);
		Button addAgent = (Button) addAgentButton
				.findViewById(R.id.add_agent);
		addAgent.setOnClickListener(new OnAddAgentClick(this, 0));
		content.addView(addAgentButton);
	}

	@SuppressWarnings("unused")
	private void addContacts(View categoryContent) {
		LinearLayout content = (LinearLayout) categoryContent
				.findViewById(R.id.client_info_category_content);
		TextView clientCategoryItemEmpty = (TextView) content
				.findViewById(R.id.empty_field);
		if (clientCategoryItemEmpty != null) {
			content.removeView(clientCategoryItemEmpty);
		}
		View addAgentButton = getLayoutInflater().inflate(
				R.layout.button_add_agent, null);
		Button addAgent = (Button) addAgentButton
				.findViewById(R.id.add_agent);
		addAgent.setText(getResources().getString(R.string.client_add_contact));
		addAgent.setOnClickListener(new OnAddAgentClick(this, 0));
		content.addView(addAgentButton);
	}

}
