/*
 * Opens the menu's search field from a separate button, expanding the search menu item and
 * focusing its text input.
 */
package com.telsavo.limdesk.click;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telsavo.limdesk.R;

public class OnSearchClientClick implements View.OnClickListener {
    Activity activity;
    Menu menu;


    public OnSearchClientClick(Activity activity, Menu menu){
        this.activity = activity;
        this.menu = menu;
    }

    @TargetApi(14)
    @Override
    public void onClick(View view) {
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The action view must be the support SearchView, or this cast fails.
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        myActionMenuItem.expandActionView();
        // Setting iconified to false opens the text field instead of leaving only the search icon.
        searchView.setIconified(false);
        searchView.performClick();
        searchView.requestFocus();
    }
}
