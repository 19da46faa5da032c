/*
 * Stores a date as the server sends it: the text, a numeric timezone type and a timezone name. It
 * can write those three fields back to JSON text. It can also parse the text into a Date in the
 * named zone and format that Date through Helpers.formatDate.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class LimdeskDate {
	
	private String date;
	private int timezoneType;
	private String timezone;

	public LimdeskDate(String date, int timezoneType, String timezone) {
		this.date = date;
		this.timezoneType = timezoneType;
		this.timezone = timezone;
	}
	
	public LimdeskDate(Context context, JSONObject jsonObject) {
		try {
			this.date = jsonObject.getString("date");
			this.timezoneType = jsonObject.getInt("timezone_type");
			this.timezone = jsonObject.getString("timezone");
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
	}

	/**
	 * Uses the same keys the JSON constructor reads, so the output can be parsed back into a
	 * LimdeskDate.
	 */
	public String getLimdeskDateJSON(Context context) {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("date", date);
			jsonObject.put("timezone_type", timezoneType);
			jsonObject.put("timezone", timezone);
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Parses through getDateObject, then passes the epoch milliseconds to Helpers.formatDate.
	 */
	public String getFormatedDate(Context context) {
		Date dateT = getDateObject();
		return Helpers.formatDate(context, dateT.getTime());
	}
	
	/**
	 * The pattern uses k, so hours run 1 to 24, and single-digit minutes and seconds are accepted.
	 * TimeZone.getTimeZone falls back to GMT for an unknown zone name. A parse failure is only
	 * printed, and the method then returns null.
	 */
	public Date getDateObject() {
		Date dateT = null;
		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd k:m:s");
		formatter.setTimeZone(TimeZone.getTimeZone(timezone));
		try {
			dateT = formatter.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateT;
	}
	
	public String getDate() {
		return date;
	}

	public int getTimezoneType() {
		return timezoneType;
	}

	public String getTimezone() {
		return timezone;
	}
	
}
