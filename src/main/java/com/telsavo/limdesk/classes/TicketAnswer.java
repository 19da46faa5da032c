/*
 * Models one answer on a ticket: its text, private flag, added date, the state it set, its author
 * and the users who seconded it. The JSON constructor opens a UsersDatabase to resolve the author
 * by id and closes it in finally, even on error. JSONgetTicketAnswers builds the list a Ticket
 * keeps. Parsing errors are logged rather than thrown.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.database.UsersDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketAnswer {

	private int id;
	private int ticketId;
	private String content;
	/**
	 * Read from the JSON key "private".
	 */
	private boolean privateType;
	private LimdeskDate added;
	/**
	 * Holds 0 when the answer's newState was JSON null.
	 */
	private int newState;
	/**
	 * Loaded from the local users database by id, or null when user_id is JSON null.
	 */
	private User user;
	/**
	 * Seconding users carry only their id, unlike user.
	 */
	private ArrayList<User> seconded;
	
	public TicketAnswer(int id, int ticketId, String content, boolean privateType, LimdeskDate added, int newState, User user, ArrayList<User> seconded) {
		this.id = id;
		this.ticketId = ticketId;
		this.content = content;
		this.privateType = privateType;
		this.added = added;
		this.newState = newState;
		this.user = user;
		this.seconded = seconded;
	}
	
	public TicketAnswer(Context context, JSONObject jsonobject, int ticketId) {
		// The database is opened before the try, so the finally block closes it even when a key is
		// missing.
		UsersDatabase usersDB = new UsersDatabase(context);
		try {
			this.id = jsonobject.getInt("id");
			this.ticketId = ticketId;
			this.content = jsonobject.getString("content");
			this.privateType = jsonobject.getBoolean("private");
			this.added = new LimdeskDate(context, jsonobject.getJSONObject("added"));
			// newState is read as text, so a JSON null ("null") maps to 0 and "3" parses to 3. Any
			// other non-numeric text throws NumberFormatException and ends parsing.
			this.newState = intNullFormat(jsonobject.getString("newState"));
			// Same JSON null test as in Ticket, since org.json's NULL equals null; otherwise the
			// author is looked up in the local database by id.
			this.user = (jsonobject.get("user_id").equals(null) == false) ? usersDB.getUserById(jsonobject.getInt("user_id")) : null;
			
			ArrayList<User> secondedUsers = new ArrayList<>();
			for(int i=0; i<jsonobject.getJSONArray("seconded").length(); i++) {
				secondedUsers.add(new User(jsonobject.getJSONArray("seconded").getInt(i)));
			}
			this.seconded = secondedUsers;
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		} finally {
			usersDB.close();
		}
	}

	/**
	 * Each TicketAnswer logs its own errors, and an answer that failed to parse (its seconded list,
	 * set last, is still null) is left out. This catch only sees elements that are not objects:
	 * the answers before such an element are kept, and those after it are dropped.
	 */
	public static ArrayList<TicketAnswer> JSONgetTicketAnswers(Context context, JSONArray jsonarray, int ticketId) {
		ArrayList<TicketAnswer> ticketAnswers = new ArrayList<>();
		try {
			for(int i=0; i<jsonarray.length(); i++) {
				TicketAnswer ticketAnswer = new TicketAnswer(context, jsonarray.getJSONObject(i), ticketId);
				if (ticketAnswer.getSeconded() != null)
					ticketAnswers.add(ticketAnswer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
		return ticketAnswers;
	}

	public int getId() {
		return id;
	}
	
	public int getTicketId() {
		return ticketId;
	}

	public String getContent() {
		return content;
	}

	public boolean isPrivateType() {
		return privateType;
	}

	public LimdeskDate getAdded() {
		return added;
	}

	public int getNewState() {
		return newState;
	}

	public User getUser() {
		return user;
	}

	public int getIntPrivate() {
		return (privateType) ? 1 : 0;
	}
	
	private int intNullFormat(String intString) {
		if (intString.equals("null")) {
			return 0;
		}
		return Integer.parseInt(intString);
	}
	
	/**
	 * True when the answer had no user_id; setUser can fill in the author later.
	 */
	public boolean isEmptyUser() {
		return user == null;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<User> getSeconded() {
		return seconded;
	}

	public void setSeconded(ArrayList<User> seconded) {
		this.seconded = seconded;
	}

}
