/*
 * Starts SettingsTemplates with a plain startActivity, so no result comes back, and slides it in
 * from the left over a fade.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.SettingsTemplates;

/**
 * Opens the response templates settings.
 */
public class OnSettingTemplatesClick implements View.OnClickListener {
    Activity activity;

    public OnSettingTemplatesClick(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SettingsTemplates.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
    }
}
