/*
 * Shows a themed help dialog for one of three sections, picked by a page number. The constructor
 * shows it at once, so creating the object is enough, and runHelp can be called again to show it
 * anew.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.R;

/**
 * Open Help Alert
 */
public class OnHelpClick {

    Activity activity;
    int page;

    public OnHelpClick(Activity activity, int page){
        this.activity = activity;
        this.page = page;

        runHelp();
    }

    public void runHelp() {
        // Inflated with no parent because the dialog hosts the layout through setView.
        final LinearLayout alert_help = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.alert_help, null);
        ImageView alert_help_image = (ImageView) alert_help.findViewById(R.id.help_image);
        TextView help_title = (TextView) alert_help.findViewById(R.id.help_title);
        TextView help_content = (TextView) alert_help.findViewById(R.id.help_content);

        // Pages 0, 1 and 2 map to dashboard, tickets and clients help; any other page leaves the
        // inflated layout's own image and texts unchanged.
        switch (page) {
            case 0:
                alert_help_image.setImageResource(R.drawable.add_item_activity);
                help_title.setText(R.string.title_section1);
                help_content.setText(R.string.helps_dashboard);
                break;
            case 1:
                alert_help_image.setImageResource(R.drawable.add_item_ticket);
                help_title.setText(R.string.title_section2);
                help_content.setText(R.string.helps_tickets);
                break;
            case 2:
                alert_help_image.setImageResource(R.drawable.ico_person);
                help_title.setText(R.string.title_section3);
                help_content.setText(R.string.helps_clients);
                break;
        }

        // Wrapping the activity in the app theme styles the dialog whatever the activity's own
        // theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        builder.setView(alert_help);

        builder.setNegativeButton(R.string.lim_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );

        AlertDialog alert = builder.create();
        alert.show();
    }
}
