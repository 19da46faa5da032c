/*
 * Holds a contact person, built either from stored values or from one server JSON object. Parsing
 * maps the text null to an empty string for name, phone and email.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import org.json.JSONObject;

/**
 * A client's contact person. The keys mirror the ClientContactsPersons columns; rows are replaced by
 * id, so every person needs its own "id".
 */
public class ClientContactPerson {

	private int id;
	private String name;
	private String phone;
	private String email;
	
	public ClientContactPerson(int id, String name, String phone, String email) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.email = email;
	}
	
	/**
	 * A missing key or a non-numeric id stops parsing at that field and is only logged. The later
	 * fields stay null, and id stays 0 if it was the first to fail.
	 */
	public ClientContactPerson(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.name = checkNull(jsonobject.getString("name"));
			this.phone = checkNull(jsonobject.getString("phone"));
			this.email = checkNull(jsonobject.getString("email"));
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}
	
	private String checkNull(String string) {
		// A JSON null read with getString arrives as the text null, which becomes "" here. A real
		// name spelled null is blanked the same way.
		if (string.equals("null")) {
			return "";
		}
		return string;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

}
