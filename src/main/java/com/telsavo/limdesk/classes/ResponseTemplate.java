/*
 * A reply template with an id, a name and a content, built either from stored values or from one
 * server JSON object.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import org.json.JSONObject;

/**
 * Final, since SettingsController compares the exact class.
 */
public final class ResponseTemplate {

	private int id;
	private String name;
	private String content;
	
	public ResponseTemplate(int id, String name, String content) {
		this.id = id;
		this.name = name;
		this.content = content;
	}
	
	/**
	 * A missing key stops parsing and is only logged, leaving the later fields null, and id 0 if
	 * "id" was the key that failed.
	 */
	public ResponseTemplate(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.name = jsonobject.getString("name");
			this.content = jsonobject.getString("content");
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

}
