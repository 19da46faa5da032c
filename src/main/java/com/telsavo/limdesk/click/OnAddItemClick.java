/*
 * Handles taps in a three-row "add" dialog: row 0 starts a new entry, row 1 a new ticket and row 2
 * a new client, each by running the matching click listener directly and then dismissing the
 * dialog.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

public class OnAddItemClick implements AdapterView.OnItemClickListener {
    Activity activity;
	AlertDialog alertDialog;

	public OnAddItemClick(Activity act, AlertDialog alert) 
	{
		activity = act;
		alertDialog = alert;
	}
	
    @Override 
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
    { 
        // Any other position does nothing and leaves the dialog open.
        switch(pos)
        {
	        case 0: new OnAddEntryClick(activity).onClick(null);
	                alertDialog.dismiss();
	        	break;
	        case 1: new OnAddTicketClick(activity).onClick(null);
	                alertDialog.dismiss();
	        	break;
	        case 2: new OnAddClientClick(activity).onClick(null);
	                alertDialog.dismiss();
	        	break;
        }
    } 
}
