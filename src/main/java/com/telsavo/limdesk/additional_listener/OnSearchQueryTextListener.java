/*
 * Drives client search from a SearchView. Each text change either clears the results or starts a
 * server search, and the screen is signalled through the handler it was given.
 */
package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.Log;

import com.telsavo.limdesk.LimdeskAPI;

public class OnSearchQueryTextListener implements SearchView.OnQueryTextListener {

    Activity activity;
    Handler handler;

    /**
     * Static, so every instance shares it. It is true while the last changed query was non-empty.
     */
    public static boolean isSearching = false;

    public OnSearchQueryTextListener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("SZUKAJ", query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Log.i("SZUKAJ", query);


        // An empty query sends CLEAR_FORM. Any other text queues LOADING_FORM before searchClient
        // starts, so the loading state is queued ahead of that search.
        if (query.equals("")) {
            handler.obtainMessage(LimdeskAPI.CLEAR_FORM).sendToTarget();
            isSearching = false;
        } else {
            handler.obtainMessage(LimdeskAPI.LOADING_FORM).sendToTarget();
            LimdeskAPI.searchClient(activity, handler, query);
            isSearching = true;
        }


        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
