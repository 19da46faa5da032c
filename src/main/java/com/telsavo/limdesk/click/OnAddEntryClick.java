/*
 * Launches AddActivity for a result under Helpers.FOR_RESULT_ADD_ACTIVITY, so the launching
 * activity's onActivityResult receives what the form returns.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddActivity;

/**
 * Opens AddActivity for a new board entry. The view is not used, so onClick(null) is fine.
 */
public class OnAddEntryClick implements View.OnClickListener {
    Activity activity;

    public OnAddEntryClick(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, AddActivity.class);
        activity.startActivityForResult(intent, Helpers.FOR_RESULT_ADD_ACTIVITY);
        // Must follow the start call to replace the default opening animation.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
    }
}
