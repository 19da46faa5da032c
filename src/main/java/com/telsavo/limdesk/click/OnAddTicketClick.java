/*
 * Starts AddTicket for a result, unless the app-wide Limdesk.CONNECTION_PROBLEM flag is set; in
 * that case it shows the popup_error notification instead.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.AddTicket;

public class OnAddTicketClick implements View.OnClickListener {
    Activity activity;

    public OnAddTicketClick(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if(Limdesk.CONNECTION_PROBLEM)
            new ErrorNotification(activity, R.layout.popup_error).showErrorNotification();
        else {
            Intent intent = new Intent(activity, AddTicket.class);
            // The request code Helpers.FOR_RESULT_ADD_TICKET lets the launching activity tell this
            // result apart in onActivityResult.
            activity.startActivityForResult(intent, Helpers.FOR_RESULT_ADD_TICKET);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_gone);
        }
    }
}
