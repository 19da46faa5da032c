/*
 * Opens the AddComment screen for one entry, passing the entry id under the "activity_id" extra
 * and sliding the new screen in from the left.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddComment;

public class OnAddCommentClick implements View.OnClickListener {
    Activity activity;
	int entryId;
    boolean startActivity;

	public OnAddCommentClick(Activity activity, int entryId) {
		this.activity = activity;
		this.entryId = entryId;
        this.startActivity = startActivity;
	}
	
	public void onClick(View arg0) {
		Intent intent = new Intent(activity, AddComment.class);
		intent.putExtra("activity_id", entryId);
        intent.putExtra("start_activity", startActivity);
        activity.startActivity(intent);
        // The transition is overridden right after startActivity, so it replaces the default
        // animation for this launch only.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
	}
}
