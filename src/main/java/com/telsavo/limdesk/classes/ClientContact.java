/*
 * Holds one client contact entry: an id, a numeric type code and its value. It is built from JSON
 * or from explicit values, and a static lookup maps a type code to a display label from string
 * resources.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;

import org.json.JSONObject;

public class ClientContact {

	private int id;
	private int type;
	private String value;

	public ClientContact(int id, int type, String value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * A missing key stops parsing and is only logged. The entry then keeps type 0, which neither
	 * phone nor mail filter in Client matches.
	 */
	public ClientContact(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.type = jsonobject.getInt("type");
			this.value = jsonobject.getString("value");
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Maps codes 1 to 4 to localized labels: e-mail, two phone labels and correspondence address.
	 * Any other code, including 0, yields an empty string.
	 */
	public static String getResourceByType(Context context, int type) {
		String resource = "";
		switch (type) {
			case 1:
				resource = context.getResources().getString(R.string.client_email);
				break;
			
			case 2:
				resource = context.getResources().getString(R.string.client_phone1);
				break;
				
			case 3:
				resource = context.getResources().getString(R.string.client_phone2);
				break;
				
			case 4:
				resource = context.getResources().getString(R.string.client_correspondence_address);
				break;

			default:
				break;
		}
		return resource;
	}
	
}
