/*
 * Holds one client record: identity, addresses, notes, VIP and star flags, ticket counters,
 * contact entries, contact persons and guard users. Four constructors fill it from explicit
 * values, from JSON or from an id alone. The full JSON constructor also builds ClientContact and
 * ClientContactPerson objects from nested arrays and turns each guard id into a bare User. A parse
 * error is printed and logged rather than thrown, so fields after the failing one keep Java
 * defaults, including null lists. getPhoneList and getMailList filter the contacts by their
 * numeric type codes.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Client {

	private int id;
	private String avatarUrl;
	/**
	 * Image bytes are never set by the JSON constructors; they are filled later through setAvatar,
	 * separately from avatarUrl.
	 */
	private byte[] avatar;
	private String name;
	private String nipPesel;
	private String address;
	private String correspondenceAddress;
	private String notes;
	private boolean vip;
	private int ticketsTotalNew;
	private int ticketsTotalOpen;
	private int ticketsTotal;
	/**
	 * True when the JSON stars array has any element, as decided by Star.JSONgetStar; it is not a
	 * count.
	 */
	private boolean star;
	private ArrayList<ClientContact> contacts;
	private ArrayList<ClientContactPerson> contactsPersons;
	/**
	 * Guards built from JSON carry only an id, and their name, e-mail and avatar stay null.
	 */
	private ArrayList<User> guards;
	private boolean removed;
	
	public Client(
			int id,
			String avatarUrl,
			byte[] avatar,
			String name,
			String nipPesel,
			String address,
			String correspondenceAddress,
			String notes,
			boolean vip,
			int ticketsTotalNew,
			int ticketsTotalOpen,
			int ticketsTotal,
			boolean star,
			ArrayList<ClientContact> contacts,
			ArrayList<ClientContactPerson> contactsPersons,
			ArrayList<User> guards,
			boolean removed
	) {
		this.id = id;
		this.avatarUrl = avatarUrl;
		this.avatar = avatar;
		this.name = name;
		this.nipPesel = nipPesel;
		this.address = address;
		this.correspondenceAddress = correspondenceAddress;
		this.notes = notes;
		this.vip = vip;
		this.ticketsTotalNew = ticketsTotalNew;
		this.ticketsTotalOpen = ticketsTotalOpen;
		this.ticketsTotal = ticketsTotal;
		this.star = star;
		this.contacts = contacts;
		this.contactsPersons = contactsPersons;
		this.guards = guards;
		this.removed = removed;
	}
	
	/**
	 * Keys are read in order, and a getter throws on a missing key. The catch ends parsing there,
	 * so later fields stay 0, false or null. The guards key is optional and gives an empty list
	 * when absent, while contacts and contactsPersons are required.
	 */
	public Client(Context context, JSONObject jsonObject) {
		try {
			this.id = jsonObject.getInt("id");
			// The avatar value does not pass through checkNull, so a JSON null stays the text
			// "null", which isAvatar tests for.
			this.avatarUrl = jsonObject.getString("avatar");
			this.name = checkNull(jsonObject.getString("name"));
			this.nipPesel = checkNull(jsonObject.getString("nippesel"));
			this.address = checkNull(jsonObject.getString("address"));
			this.correspondenceAddress = checkNull(jsonObject.getString("correspondenceAddress"));
			this.notes = checkNull(jsonObject.getString("notes"));
			this.vip = jsonObject.getBoolean("vip");
			this.ticketsTotalNew = jsonObject.getInt("ticketsTotalNew");
			this.ticketsTotalOpen = jsonObject.getInt("ticketsTotalOpen");
			this.ticketsTotal = jsonObject.getInt("ticketsTotal");
			this.star = Star.JSONgetStar(context, jsonObject.getJSONArray("stars"));
			this.removed = jsonObject.getBoolean("removed");
			
			if(jsonObject.has("guards")) {
				ArrayList<User> guardsList = new ArrayList<>();
				// The array is fetched again on each pass. A non-int entry makes getInt throw, and
				// then guards is never assigned and stays null.
				for(int i=0; i<jsonObject.getJSONArray("guards").length(); i++) {
					guardsList.add(new User(jsonObject.getJSONArray("guards").getInt(i), null, null, null, null));
				}
				guards = guardsList;
			} else {
				guards = new ArrayList<>();
			}
			
			ArrayList<ClientContact> contactsTmp = new ArrayList<>();
			JSONArray jsonClientContacts = jsonObject.getJSONArray("contacts");
			for(int i=0; i<jsonClientContacts.length(); i++) {
				// Each ClientContact catches its own errors, so a malformed entry is still added
				// with id 0, type 0 and a null value.
				contactsTmp.add(new ClientContact(context, jsonClientContacts.getJSONObject(i)));
			}
			this.contacts = contactsTmp;
			
			ArrayList<ClientContactPerson> contactsPersonsTmp = new ArrayList<>();
			JSONArray jsonClientContactsPersons = jsonObject.getJSONArray("contactsPersons");
			for(int i=0; i<jsonClientContactsPersons.length(); i++) {
				contactsPersonsTmp.add(new ClientContactPerson(context, jsonClientContactsPersons.getJSONObject(i)));
			}
			this.contactsPersons = contactsPersonsTmp;
			
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}
	
	/**
	 * This light overload reads only id, avatar URL, name, VIP and star. The type argument selects
	 * the overload and is not read. Addresses, notes and all three lists stay null, unlike
	 * Client(int).
	 */
	public Client(Context context, JSONObject jsonObject, int type) {
		try {
			this.id = jsonObject.getInt("id");
			this.avatarUrl = jsonObject.getString("avatar");
			this.name = checkNull(jsonObject.getString("name"));
			this.vip = jsonObject.getBoolean("vip");
			this.star = Star.JSONgetStar(context, jsonObject.getJSONArray("stars"));
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}
	
	/**
	 * This placeholder holds just the id, with empty lists so the list getters and getPhoneList
	 * work; Ticket builds one from its client_id.
	 */
	public Client(int id) {
		this.id = id;
		this.contacts = new ArrayList<>();
		this.contactsPersons = new ArrayList<>();
		this.guards = new ArrayList<>();
	}
	
	/**
	 * Turns the text "null", which is what a JSON null yields through getString, into an empty
	 * string; a real null argument would throw.
	 */
	private String checkNull(String string) {
		if (string.equals("null")) {
			return "";
		}
		return string;
	}

	public int getId() {
		return id;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getName() {
		return name;
	}

	public String getNipPesel() {
		return nipPesel;
	}

	public String getAddress() {
		return address;
	}

	public String getCorrespondenceAddress() {
		return correspondenceAddress;
	}

	public String getNotes() {
		return notes;
	}

	public boolean isVip() {
		return vip;
	}
	
	/**
	 * Integer form of vip: true gives 1, false gives 0.
	 */
	public int getIntVip() {
		return (vip) ? 1 : 0;
	}

	public int getTicketsTotalNew() {
		return ticketsTotalNew;
	}

	public int getTicketsTotalOpen() {
		return ticketsTotalOpen;
	}

	public int getTicketsTotal() {
		return ticketsTotal;
	}
	
	public ArrayList<ClientContact> getContacts() {
		return contacts;
	}
	
	public ArrayList<ClientContactPerson> getContactsPersons() {
		return contactsPersons;
	}
	
	/**
	 * Collects the values of type 2 contacts only. Type 3, also labelled as a phone by
	 * ClientContact.getResourceByType, is not included.
	 */
	public ArrayList<String> getPhoneList() {
		ArrayList<String> phoneList = new ArrayList<>();
		for(ClientContact clientContact : contacts) {
			if(clientContact.getType() == 2) {
				phoneList.add(clientContact.getValue());
			}
		}
		return phoneList;
	}
	
	/**
	 * Type 1 contacts are the entries labelled as e-mail by ClientContact.getResourceByType.
	 */
	public ArrayList<String> getMailList() {
		ArrayList<String> mailList = new ArrayList<>();
		for(ClientContact clientContact : getContacts()) {
			if(clientContact.getType() == 1) {
				mailList.add(clientContact.getValue());
			}
		}
		return mailList;
	}
	
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}
	
	public byte[] getAvatar() {
		return avatar;
	}
	
	/**
	 * True when an avatar URL exists and is not the text "null" left by the JSON constructors; an
	 * empty string still counts as an avatar.
	 */
	public boolean isAvatar() {
		return
				(
					getAvatarUrl() != null
				) &&
				(
					getAvatarUrl().equals("null") == false
				);
	}
	
	public boolean isStar() {
		return star;
	}

	public ArrayList<User> getGuards() {
		return guards;
	}

	public boolean isRemoved() {
		return removed;
	}
	
}
