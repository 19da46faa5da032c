/*
 * Reacts to a pick in a client category's contact-type spinner by adding one empty contact field
 * of that type to the category, then rebuilding the spinner. The new field goes into the
 * category's content layout and also into the caller's shared list of contact fields, so the
 * caller sees every field added this way.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telsavo.limdesk.NoDefaultSpinner;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.EditClient;
import com.telsavo.limdesk.classes.ClientContact;

import java.util.ArrayList;

public class OnAddClientContactItemClick implements AdapterView.OnItemSelectedListener {
    NoDefaultSpinner spinner;
	Activity activity;
	View category;
    ArrayList<EditText> clientContactsEditTexts;

	public OnAddClientContactItemClick(Activity activity, NoDefaultSpinner spinner, View category, ArrayList<EditText> clientContactsEditTexts) {
        this.spinner = spinner;
		this.activity = activity;
		this.category = category;
        this.clientContactsEditTexts = clientContactsEditTexts;
	}

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The contact type is the spinner position plus one, so position 0 asks for a field of
        // type 1.
        EditText et = EditClient.addClientEditCategoryField(activity, category, ClientContact.getResourceByType(activity, pos+1), "", true);
        // Tags the field as "0," followed by the type, e.g. "0,1" for position 0.
        et.setContentDescription("0," + (pos+1));
        LinearLayout content = (LinearLayout) category.findViewById(R.id.client_info_category_content);
        // The field's parent is added, not the field itself, because addClientEditCategoryField
        // returns an EditText that already sits inside its own wrapper view.
        content.addView((View)et.getParent());
        clientContactsEditTexts.add(et);

        // The spinner is rebuilt with the same shared list, which by now includes the new field.
        EditClient.createClientContactSpinner(activity, spinner, category, clientContactsEditTexts);
    }
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
