/*
 * Launches AddClient for a result under Helpers.FOR_RESULT_ADD_CLIENT, so the launching activity's
 * onActivityResult receives what the form returns.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddClient;

/**
 * Opens AddClient for a new client. The view is not used, so onClick(null) is fine.
 */
public class OnAddClientClick implements View.OnClickListener {
    Activity activity;

    public OnAddClientClick(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, AddClient.class);
        activity.startActivityForResult(intent, Helpers.FOR_RESULT_ADD_CLIENT);
        // Must follow the start call to replace the default opening animation.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
    }
}
