/*
 * Reads name, phone and e-mail rows from the contacts provider, groups them per contact into
 * client objects, and hands them as a UTF-8 JSON body to LimdeskAPI.exportClients with the
 * handler. Any exception while building or sending the body is logged and becomes an error message
 * to that same handler, so a failure here still reaches the chain that waits on it.
 */
package com.telsavo.limdesk.runnable;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Runnable that sends the device's contacts to the server as clients, passing the given handler
 * along. Runs on the calling thread. If the contacts can't be read, the handler gets 222, as for a
 * failed request.
 */
public class ExportClientsWorker implements Runnable {
	
	Activity activity;
	Handler handler;

	public ExportClientsWorker(Activity activity, Handler handler) {
		
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		try {
			// Any exception thrown here lands in the catch, including a SecurityException from the
			// query when contacts may not be read.
			ByteArrayEntity json = new ByteArrayEntity(getClientsJSON().toString().getBytes("UTF-8"));
			LimdeskAPI.exportClients(activity, handler, json);
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(activity, Helpers.throwableToString(e));
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}
		
	}
	
	/**
	 * The body: {"clients":[...]}, one object per contact with the fields that client/add takes.
	 * Only the first phone and the first e-mail of a contact fit in them.
	 */
	private JSONObject getClientsJSON() throws Exception {
		// Keyed by contact id. LinkedHashMap keeps the order in which contacts first appear in the
		// cursor, and that order becomes the array order.
		LinkedHashMap<Long, JSONObject> clients = new LinkedHashMap<>();
		// One query returns the data rows of all three kinds; a contact spans several rows, one
		// per name, phone or e-mail.
		Cursor cursor = activity.getContentResolver().query(Data.CONTENT_URI,
				new String[]{Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1},
				Data.MIMETYPE + " IN (?,?,?)",
				new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
				null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				// The first row of any kind creates the contact's object, so a contact with only a
				// phone still gets one, named by its display name.
				JSONObject client = clients.get(cursor.getLong(0));
				if (client == null) {
					client = new JSONObject();
					// Every key is preset to an empty string, so each object carries all fields
					// even when the contact lacks some of them.
					client.put("name", cursor.getString(1) == null ? "" : cursor.getString(1));
					client.put("nippesel", "");
					client.put("phone", "");
					client.put("email", "");
					client.put("address", "");
					clients.put(cursor.getLong(0), client);
				}
				String value = cursor.getString(3);
				// After the object exists, a row with a null value adds nothing.
				if (value == null) continue;
				// The equals("") check keeps the first phone seen: with phone rows A then B, phone
				// stays A. E-mail works the same way.
				if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) && client.getString("phone").equals(""))
					client.put("phone", value);
				else if (Email.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) && client.getString("email").equals(""))
					client.put("email", value);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		JSONObject jsonObject = new JSONObject();
		// The array is built from the map values in insertion order; with no contacts it is empty.
		jsonObject.put("clients", new JSONArray(clients.values()));
		return jsonObject;
	}

}
