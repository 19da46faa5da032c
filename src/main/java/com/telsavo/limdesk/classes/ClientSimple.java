/*
 * Keeps a lightweight client entry (id, name, star flag) plus a shared static list, all, which the
 * static search helpers scan. Nothing in this class adds to that list, so lookups see only entries
 * that callers put there.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClientSimple {

	private int id;
	private String name;
	private boolean star;
	
	/**
	 * Shared across the process; until entries are added, getFilter returns an empty list and
	 * getById returns null.
	 */
	public static ArrayList<ClientSimple> all = new ArrayList<>();
	
	public ClientSimple(int id, String name, boolean star) {
		this.id = id;
		this.name = name;
		this.star = star;
	}
	
	public ClientSimple(Context context, JSONObject jsonobject) {
		try {
			this.id = jsonobject.getInt("id");
			this.name = jsonobject.getString("name");
			this.star = jsonobject.getBoolean("star");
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
	
	public boolean isStar() {
		return star;
	}
	
	/**
	 * Case-insensitive substring match on name: the phrase "ab" keeps both "Abc" and "Cab". An
	 * empty phrase keeps every entry, while a null name or phrase throws.
	 */
	public static ArrayList<ClientSimple> getFilter(String phrase) {
		ArrayList<ClientSimple> clientSimples = new ArrayList<>();
		for(ClientSimple clientSimple : ClientSimple.all) {
			if(clientSimple.getName().toLowerCase().contains(phrase.toLowerCase())) {
				clientSimples.add(clientSimple);
			}
		}
		return clientSimples;
	}

	/**
	 * Linear scan that returns the first entry with that id, or null when none matches.
	 */
	public static ClientSimple getById(int clientId) {
		ClientSimple c = null;
		for(ClientSimple clientSimple : ClientSimple.all) {
			if(clientSimple.getId() == clientId) {
				c = clientSimple;
				break;
			}
		}
		return c;
	}

}
