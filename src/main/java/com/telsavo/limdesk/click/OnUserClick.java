package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.User;

/**
 * Opens the User activity for one user id, sent under "user_id". Listener bound to one activity
 * and user id, both fixed at construction.
 */
public class OnUserClick implements View.OnClickListener {

    Activity activity;
    int userId;

    public OnUserClick(Activity _activity, int _userId) {
        activity = _activity;
        userId = _userId;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, User.class);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
    }
}
