/*
 * Starts the Login screen and, when finish is set, clears the stack above it and closes the
 * current screen.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Login;

/**
 * Go to Login, optionally leaving the current screen afterwards
 */
public class OnGoToLoginClick implements View.OnClickListener {
    Activity activity;
    boolean finish = false;

    public OnGoToLoginClick(Activity activity, boolean finish){
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, Login.class);
        if (finish) {
            // With CLEAR_TOP, an existing Login instance in the stack is brought forward and the
            // screens above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
        if (finish)
            activity.onBackPressed();
    }
}
