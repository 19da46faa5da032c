/*
 * Reduces a JSON stars array to one flag, true when the array has any element.
 */
package com.telsavo.limdesk.classes;

import android.content.Context;

import org.json.JSONArray;

public class Star {

	public static boolean JSONgetStar(Context context, JSONArray jsonarray) {
		return jsonarray.length() > 0;
	}

}
