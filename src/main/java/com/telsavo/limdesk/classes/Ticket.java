/*
 * Represents one ticket parsed from JSON: number, state, title, read and star flags, creation
 * date, reporter channel, urgency, assigned users and answers. The JSON constructor links a Client
 * placeholder by id and parses answers through TicketAnswer.JSONgetTicketAnswers. It then derives
 * the last-answer date from those answers. getReportType maps the reportedBy code to a string
 * resource id, and its Activity overload resolves that id to text. Parsing errors are logged, not
 * thrown, which leaves later fields at their defaults.
 */
package com.telsavo.limdesk.classes;

import android.app.Activity;
import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ticket {

	private int id;
	private int number;
	/**
	 * Null when client_id is JSON null; otherwise a Client that carries only the id, with empty
	 * lists.
	 */
	private Client client;
	private boolean visited;
	private LimdeskDate added;
	/**
	 * Kept as raw text from getString, so a JSON null reads as "null".
	 */
	private String closed;
	private int state;
	private int numberOfAnswer;
	private String title;
	private boolean unreaded;
	private ArrayList<TicketAnswer> answers;
	/**
	 * True for any non-empty stars array, as decided by Star.JSONgetStar.
	 */
	private boolean stars;
	private ArrayList<User> assignedUsers;
	private LimdeskDate dateLastAnswer;
	private int reportedBy;
	private boolean urgent;
	/**
	 * Only the full constructor sets isActivity and isTicket; the JSON constructor leaves both
	 * false.
	 */
	private boolean isActivity;
	private boolean isTicket;
	
	public Ticket(
			int id,
			int number,
			Client client,
			boolean visited,
			LimdeskDate added,
			String closed,
			int state,
			int numberOfAnswer,
			String title,
			boolean unreaded,
			ArrayList<TicketAnswer> answers,
			boolean stars,
			ArrayList<User> assignedUsers,
			LimdeskDate dateLastAnswer,
			int reportedBy,
			boolean urgent,
			boolean isActivity,
			boolean isTicket
	) {
		this.id = id;
		this.number = number;
		this.client = client;
		this.visited = visited;
		this.added = added;
		this.closed = closed;
		this.state = state;
		this.numberOfAnswer = numberOfAnswer;
		this.title = title;
		this.unreaded = unreaded;
		this.answers = answers;
		this.stars = stars;
		this.assignedUsers = assignedUsers;
		this.dateLastAnswer = dateLastAnswer;
		this.reportedBy = reportedBy;
		this.urgent = urgent;
		this.isActivity = isActivity;
		this.isTicket = isTicket;
	}
	
	/**
	 * A throwing getter aborts all later assignments. For example, a missing reportedBy leaves
	 * urgent false and assignedUsers null.
	 */
	public Ticket(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.number = jsonobject.getInt("number");
			// In org.json, JSONObject.NULL equals null, so this test fails only for a JSON null
			// client_id. A missing key throws instead.
			this.client = (jsonobject.get("client_id").equals(null) == false) ? new Client(jsonobject.getInt("client_id")) : null;
			this.visited = jsonobject.getBoolean("visited");
			this.added = new LimdeskDate(context, jsonobject.getJSONObject("added"));
			this.closed = jsonobject.getString("closed");
			this.state = jsonobject.getInt("state");
			// This is the server's count from numberOfAnswers. It can differ from answers.size(),
			// because entries that fail to parse are dropped from that list.
			this.numberOfAnswer = jsonobject.getInt("numberOfAnswers");
			this.title = jsonobject.getString("title");
			this.unreaded = jsonobject.getBoolean("unreaded");
			// this.id is already set at this point, so each answer records the right ticket id.
			this.answers = TicketAnswer.JSONgetTicketAnswers(context, jsonobject.getJSONArray("answers"), this.id);
			this.stars = Star.JSONgetStar(context, jsonobject.getJSONArray("stars"));
			
			// The answers come oldest first, so the last one is the newest. A ticket without
			// answers counts from its creation.
			this.dateLastAnswer = (this.answers.isEmpty()) ? this.added : this.answers.get(this.answers.size() - 1).getAdded();
			
			this.reportedBy = jsonobject.getInt("reportedBy");
			
			// The urgent key is optional and counts as false when absent, while a present
			// non-boolean value throws.
			this.urgent = (jsonobject.has("urgent") == false) ? false : jsonobject.getBoolean("urgent");
			
			ArrayList<User> assignedUsersList = new ArrayList<>();
			for(int i=0; i<jsonobject.getJSONArray("assignedUsers").length(); i++) {
				// Assigned users carry only their id.
				assignedUsersList.add(new User(jsonobject.getJSONArray("assignedUsers").getInt(i)));
			}
			this.assignedUsers = assignedUsersList;
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public Client getClient() {
		return client;
	}

	public boolean isVisited() {
		return visited;
	}

	public LimdeskDate getAdded() {
		return added;
	}

	public String getClosed() {
		return closed;
	}

	public int getState() {
		return state;
	}

	public int getNumberOfAnswer() {
		return numberOfAnswer;
	}

	public String getTitle() {
		return title;
	}

	public boolean isUnreaded() {
		return unreaded;
	}

	public ArrayList<TicketAnswer> getAnswers() {
		return answers;
	}
	
	public boolean isStars() {
		return stars;
	}

	/**
	 * Integer forms of the flags follow the same rule here and below: true gives 1, false gives 0.
	 */
	public int getIntVisited() {
		return (visited) ? 1 : 0;
	}

	public int getIntUnreaded() {
		return (unreaded) ? 1 : 0;
	}
	
	public int getIntStars() {
		return (stars) ? 1 : 0;
	}
	
	/**
	 * True for tickets whose client_id was JSON null.
	 */
	public boolean isEmptyClient() {
		return client == null;
	}

	public LimdeskDate getDateLastAnswer() {
		return dateLastAnswer;
	}

	public int getReportedBy() {
		return reportedBy;
	}
	
	/**
	 * Returns a string resource id, not text: 1 is email, 2 chat, 3 phone, and any other code,
	 * including 0, maps to other.
	 */
	public int getReportType() {
		int resourceId = 0;
		switch (reportedBy) {
			case 1:
				resourceId = R.string.ticket_response_type_email;
			break;
			
			case 2:
				resourceId = R.string.ticket_response_type_chat;
			break;
			
			case 3:
				resourceId = R.string.ticket_response_type_phone;
			break;

			default:
				resourceId = R.string.ticket_response_type_other;
			break;
		}
		return resourceId;
	}
	
	/**
	 * Resolves the resource id from getReportType() to localized text.
	 */
	public String getReportType(Activity context) {
		return context.getResources().getString(getReportType());
	}

	public boolean isActivity() {
		return isActivity;
	}

	public boolean isTicket() {
		return isTicket;
	}

	public ArrayList<User> getAssignedUsers() {
		return assignedUsers;
	}
	
	/**
	 * Ids keep the assignment order, and duplicates are kept as they came.
	 */
	public ArrayList<Integer> getAssignedUsersIds() {
		ArrayList<Integer> assignedToIds = new ArrayList<>();
		for(User user : assignedUsers) {
			assignedToIds.add(user.getId());
		}
		return assignedToIds;
	}

	public boolean isUrgent() {
		return urgent;
	}

}
