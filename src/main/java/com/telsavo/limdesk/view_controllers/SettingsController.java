/*
 * Static helpers that inflate settings rows and attach them to containers the caller supplies.
 * They build a title-and-detail row, add a switch control driven by a Handler, or add edit and
 * remove icons for response templates. No state is kept between calls.
 */
package com.telsavo.limdesk.view_controllers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.SwitchButton;
import com.telsavo.limdesk.classes.ResponseTemplate;

public class SettingsController {
    /**
     * Resolves both string resource ids and then builds the row through the same path as the
     * String overload.
     */
    public static View addSettingsItem(Activity activity, int title, int detail) {
        return SettingsController.addSettingsItemCustom(
                activity,
                activity.getResources().getString(title),
                activity.getResources().getString(detail)
        );
    }

    public static View addSettingsItem(Activity activity, String title, String detail) {
        return SettingsController.addSettingsItemCustom(
                activity,
                title,
                detail
        );
    }

    public static View addSettingsItemCustom(Activity activity, String title, String detail) {
        // objects
        LinearLayout setting_item = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.activity_settings_child_item, null);

        TextView settings_child_item_title  = (TextView)  setting_item.findViewById(R.id.settings_child_item_title);
        TextView settings_child_item_detail = (TextView)  setting_item.findViewById(R.id.settings_child_item_detail);

        settings_child_item_title.setText(title);
        settings_child_item_detail.setText(detail);

        // An empty detail leaves the detail view at whatever visibility the layout gives it; only
        // non-empty text forces it to be shown.
        if(detail.length() > 0) settings_child_item_detail.setVisibility(View.VISIBLE);

        return setting_item;
    }

    /**
     * The inflated switch gets the caller's Handler and initial status before it is added as a
     * child of the given container.
     */
    public static void setSwitchSettings(Activity activity, LinearLayout switch_notification, Handler handler, boolean status) {
        LinearLayout switch_notification_lay = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.switch_button, null);

        SwitchButton switch_notification_btn = (SwitchButton) switch_notification_lay.findViewById(R.id.switch_button);
        switch_notification_btn.setHandler(handler);
        switch_notification_btn.setStatus(status);

        switch_notification.addView(switch_notification_lay);
    }

    public static void setUDSettings(Activity activity, LinearLayout template_item, Object object, View.OnClickListener oc_edit, View.OnClickListener oc_remove) {
        // Compares exact classes, so only a ResponseTemplate itself gets the edit and remove
        // controls. A subclass or any other object adds nothing, and a null object fails on
        // getClass.
        if(object.getClass() == ResponseTemplate.class) {
            // objects
            LinearLayout settings_ud = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.settings_ud, null);

            // edit & remove
            ImageView settings_edit = (ImageView) settings_ud.findViewById(R.id.settings_edit);
            ImageView settings_remove = (ImageView) settings_ud.findViewById(R.id.settings_remove);

            // edit handler
            settings_edit.setOnClickListener(oc_edit);
            // remove handler
            settings_remove.setOnClickListener(oc_remove);

            template_item.addView(settings_ud);
        }
    }
}
