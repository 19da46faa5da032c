/*
 * Sends an error report when clicked. onClick builds a JSON object from every stored log, the
 * logged-in user's email and the device status, encodes it as UTF-8 bytes and passes it to
 * LimdeskAPI.reportErrors. The handler field is passed with that call, and any message it receives
 * opens a confirmation dialog with a close button. The handler uses the no-arg constructor, so it
 * is bound to the Looper of the thread that builds this listener.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.database.LogsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class OnSettingsReportErrorsClick implements View.OnClickListener {
	
	/**
	 * Serves as the context for both databases, the API call and the dialog's inflater, resources
	 * and theme.
	 */
	Activity activity;

	public OnSettingsReportErrorsClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		LogsDatabase logsDB = new LogsDatabase(activity);
		
		// Any exception while gathering or sending is caught below and only printed, for example a
		// null logged user at the email lookup. In that case no request is made and no dialog
		// appears.
		try {
			UsersDatabase usersDB = new UsersDatabase(activity);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("logs", logsDB.getAllLogs());
			jsonObject.put("user", usersDB.getLoggedUser().getUser().getEmail());
			jsonObject.put("device", Limdesk.getPhoneStatus(activity));
			
			Log.i("", jsonObject.toString());
			
			// The request body is raw JSON text as UTF-8 bytes rather than form parameters.
			ByteArrayEntity json = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
			// The handler field goes with the request so the API's reply is delivered to
			// handleMessage below.
			LimdeskAPI.reportErrors(activity, handler, json);
			
			usersDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	Handler handler  = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// There is only a default branch, so every message shows the same dialog whatever its
			// what code.
			switch (msg.what) {
			default:
				LayoutInflater inflaterFeedback = activity.getLayoutInflater();
				// Reuses the contacts-import confirmation layout; only its text view's content is
				// replaced.
				LinearLayout alert_contacts_import_confirm = (LinearLayout) inflaterFeedback.inflate(R.layout.alert_contacts_import_confirm, null);
				
				TextView txtContent = (TextView)alert_contacts_import_confirm.findViewById(R.id.exportContactsText);
				
				txtContent.setText(R.string.alert_settings_report_errors);
				
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
                
                // The close button's handler is empty because AlertDialog dismisses itself when a
                // button is clicked.
                builder.setView(alert_contacts_import_confirm).setNegativeButton(activity.getResources().getString(R.string.lim_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                
                alert.show();
				break;
			}
			
		}
		
	};
}
