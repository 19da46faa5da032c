/*
 * Rebuilds the in-memory list of clients held in the static ClientSimple.all without touching the
 * clients database. onSuccess runs on the HTTP callback thread and parses every entry into a
 * ClientSimple. It then replaces the shared list and updates the stored server time offset before
 * sending API_RESPONSE_OK. Any exception sends API_RESPONSE_ERROR, and onFailure reports HTTP
 * errors, using API_RESPONSE_ACCESS_ERROR for 403.
 */
package com.telsavo.limdesk.api_response;

import android.content.Context;
import android.os.Handler;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.ClientSimple;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAllClientsSimpleResponseHandler extends AsyncHttpResponseHandler {

	Handler handler;
	Context context;

	public AsyncAllClientsSimpleResponseHandler(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// called when response HTTP status is "200 OK"
		try {
			Limdesk.Log(context, new String(responseBody));
			JSONObject jsonObject = new JSONObject(new String(responseBody));
			JSONArray jsonClientsArray = jsonObject.getJSONArray("clients");
			JSONObject jsonClientObject;
			ClientSimple currentClient;
			// Entries are collected in this separate list first, so an exception thrown inside the
			// loop leaves ClientSimple.all as it was.
			ArrayList<ClientSimple> clientSimples = new ArrayList<ClientSimple>();
			for (int i = 0; i < jsonClientsArray.length(); i++) {
				jsonClientObject = jsonClientsArray.getJSONObject(i);
				currentClient = new ClientSimple(context, jsonClientObject);
				clientSimples.add(currentClient);
			}
			if(ClientSimple.all!=null) ClientSimple.all.clear();
			// The rebuilt list starts with the anonymous client under id -1, followed by the
			// response's clients in order; for 2 clients it holds 3 entries.
			ClientSimple.all.add(new ClientSimple(-1,context.getResources().getString(R.string.anonymous_client),false));
			ClientSimple.all.addAll(clientSimples);

			UsersDatabase usersDB = new UsersDatabase(context);
			Limdesk.setDateDiff(context,jsonObject.getJSONObject("datetime"),usersDB);
			usersDB.close();

			// OK is sent only after both the list and the time offset have been updated.
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_OK).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Limdesk.Log(context, Helpers.throwableToString(e));
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// called when response HTTP status is "4XX" or "5XX"
		if (responseBody != null) Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + new String(responseBody), true);
		else Limdesk.Log(context, "File: " + getClass().getName() + " StatusCode: " + statusCode + " responseBody:" + "null", true);

		if(statusCode == 403) handler.obtainMessage(LimdeskAPI.API_RESPONSE_ACCESS_ERROR).sendToTarget();
		else{
			handler.obtainMessage(LimdeskAPI.API_RESPONSE_ERROR).sendToTarget();
			error.printStackTrace();
			Limdesk.Log(context, statusCode + "<-  " + Helpers.throwableToString(error));
		}
	}
}
