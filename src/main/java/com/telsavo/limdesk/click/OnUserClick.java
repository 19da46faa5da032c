package com.telsavo.limdesk.click;

import android.app.Activity;
import android.view.View;

/**
 * Listener bound to one activity and user id, both fixed at construction.
 */
public class OnUserClick implements View.OnClickListener {

    Activity activity;
    int userId;

    public OnUserClick(Activity _activity, int _userId) {
        activity = _activity;
        userId = _userId;
    }

    public void onClick(View v) {
    }
}
