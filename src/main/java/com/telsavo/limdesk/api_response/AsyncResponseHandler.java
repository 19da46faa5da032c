/*
 * Both callbacks write the same info line: the class name, the HTTP status, and the body decoded
 * with the platform default charset, or the word null when no body came.
 */
package com.telsavo.limdesk.api_response;

import android.util.Log;

import com.telsavo.limdesk.Limdesk;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Takes a reply that no caller waits for (logout): it only writes it to logcat, as there is no
 * Context for Limdesk.Log and no Handler to tell.
 */
public class AsyncResponseHandler extends AsyncHttpResponseHandler {

	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.i(Limdesk.LOG_TAG, "File: "+this.getClass().getName()+" StatusCode: "+statusCode+" responseBody:"+(responseBody!=null?(new String(responseBody)):"null"));
    }
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The line matches the success one, so in logcat only the status code tells a failure from
		// a success.
		Log.i(Limdesk.LOG_TAG, "File: "+this.getClass().getName()+" StatusCode: "+statusCode+" responseBody:"+(responseBody!=null?(new String(responseBody)):"null"));
    }

}
