/*
 * Carries a log entry's date and content. The id is set only by the constructor that takes it, and
 * getJSON packs all three fields into one object for the report.
 */
package com.telsavo.limdesk.classes;

import org.json.JSONObject;

/**
 * One stored log entry, sent with an error report.
 */
public class LimdeskLog {

	private int id;
	private String date;
	private String content;
	
	/**
	 * Leaves id at 0, which getJSON then sends as the entry's id.
	 */
	public LimdeskLog(String date, String content) {
		this.date = date;
		this.content = content;
	}
	
	public LimdeskLog(int id, String date, String content) {
		this.id = id;
		this.date = date;
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}
	
	/**
	 * Never throws: a failure inside LogsDatabase.getAllLogs would drop the whole list. Limdesk.Log
	 * with type 1 is not called here, as it would store a new LimdeskLog.
	 */
	public JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("date", date);
			jsonObject.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
