/*
 * Starts a contacts import on click; the ContactsImport constructor does the work and the instance
 * is not kept.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.view.View;

import com.telsavo.limdesk.ContactsImport;

/**
 * Import Contacts
 */
public class OnSettingsImportClick implements View.OnClickListener {
    Activity activity;

    public OnSettingsImportClick(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new ContactsImport(activity);
    }
}
