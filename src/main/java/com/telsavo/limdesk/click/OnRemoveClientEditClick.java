/*
 * Removes one contact row from the client edit form and drops its EditText from the list shared
 * with the screen that built the form.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Remove an item
 */

public class OnRemoveClientEditClick implements View.OnClickListener {
    Activity activity;
    View item;
    EditText editText;

    ArrayList<EditText> clientContactsEditTexts;

    public OnRemoveClientEditClick(Activity activity, View item, EditText editText, ArrayList<EditText> clientContactsEditTexts){
        this.activity = activity;
        this.item = item;
        this.editText = editText;
        this.clientContactsEditTexts = clientContactsEditTexts;
    }

    @Override
    public void onClick(View view) {
        // The parent must be read before removeView, which detaches the item and leaves getParent
        // returning null.
        LinearLayout linearParent = (LinearLayout) item.getParent();
        clientContactsEditTexts.remove(editText);
        linearParent.removeView(item);

    }
}
