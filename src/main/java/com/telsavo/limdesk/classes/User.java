/*
 * Represents a desk user with id, avatar URL and bytes, name and e-mail. It is built from JSON,
 * from a full set of values, or from an id alone when other objects only reference a user. Two
 * static helpers search a given list, one by case-insensitive name substring and one by exact id.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import java.util.ArrayList;

import org.json.JSONObject;

public class User {
	
	private int id;
	private String avatarUrl;
	private byte[] avatar;
	private String name;
	private String email;
	
	/**
	 * An id-only user, as kept for assignees and seconders; all other fields stay null.
	 */
	public User(int id) {
		this.id = id;
	}
	
	public User(int id, String avatarUrl, byte[] avatar, String name, String email) {
		this.id = id;
		this.avatarUrl = avatarUrl;
		this.avatar = avatar;
		this.name = name;
		this.email = email;
	}
	
	public User(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.avatarUrl = jsonobject.getString("avatar");
			this.name = jsonobject.getString("name");
			// Only email passes through checkNull, so a JSON null avatar stays the text "null"
			// that isAvatar checks.
			this.email = checkNull(jsonobject.getString("email"));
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

	public byte[] getAvatar() {
		return avatar;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getEmail() {
		return email;
	}
	
	/**
	 * False only for the text "null"; the avatar bytes are loaded separately through setAvatar.
	 */
	public boolean isAvatar() {
		return getAvatarUrl().equals("null") == false;
	}
	
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}
	
	private String checkNull(String string) {
		if (string.equals("null")) {
			return "";
		}
		return string;
	}
	
	/**
	 * Uses the same case-insensitive substring rule as ClientSimple.getFilter, but over the given
	 * list instead of a shared one.
	 */
	public static ArrayList<User> getFilter(ArrayList<User> users, String phrase) {
		ArrayList<User> usersReturn = new ArrayList<>();
		for(User user : users) {
			if(user.getName().toLowerCase().contains(phrase.toLowerCase())) {
				usersReturn.add(user);
			}
		}
		return usersReturn;
	}
	
	/**
	 * Returns the first user with a matching id, or null when none matches.
	 */
	public static User getUserById(ArrayList<User> users, int id) {
		User user = null;
		for( User userT : users ) {
			if( userT.getId() == id ) {
				user = userT;
				break;
			}
		}
		return user;
	}
	
}
