/*
 * Opens the Entry screen for one entry id, passed as the "entry_id" extra, with a slide-in
 * animation over the current screen.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Entry;

/**
 * Open an entry intent
 */
public class OnEntryOpenClick implements View.OnClickListener {
    Activity activity;
    int entryId;

    public OnEntryOpenClick(Activity activity, int entryId){
        this.activity = activity;
        this.entryId = entryId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, Entry.class);
        intent.putExtra("entry_id", entryId);
        activity.startActivity(intent);
        // Must follow startActivity so the transition applies to the launch just made.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
    }
}
