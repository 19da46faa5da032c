/*
 * Opens the ticket-conversation configure menu when clicked. The menu is a dialog whose list has
 * one row, paste template, drawn with a paste icon by TicketConvConfigArrayAdapter. Row taps go to
 * OnTicketConversationConfigureItemClick, which receives this dialog plus the post field and post
 * layout. Close and cancel only dismiss the dialog.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.additional_listener.TicketConvConfigArrayAdapter;

public class OnTicketConversationConfigureClick implements View.OnClickListener {
	
	Activity activity;
	EditText postContent;
	LinearLayout postLayout;
	
	public OnTicketConversationConfigureClick(Activity activity, EditText postContent, LinearLayout postLayout) {
		this.activity = activity;
		this.postContent = postContent;
		this.postLayout = postLayout;
	}

	@Override
	public void onClick(View arg0) {

		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout alert_ticket_conversation_post_configure = (LinearLayout) inflater.inflate(R.layout.alert_ticket_conversation_post_configure, null);
		 
		ListView ticket_conversation_configure_listview = (ListView)alert_ticket_conversation_post_configure.findViewById(R.id.ticket_conversation_configure_listview);
		// The list has a single entry, so its only row is position 0, which the item listener
		// treats as paste template.
		String[] items = new String[1];
		items[0] = activity.getResources().getString(R.string.ticket_conversation_template);
		
		// The icons line up with items index for index.
		int[] items_img = new int[1];
		items_img[0] = R.drawable.ico_paste;
		
        ArrayAdapter<String> adapter = new TicketConvConfigArrayAdapter<String>(activity, items, items_img);
        ticket_conversation_configure_listview.setAdapter(adapter);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        
        // The close button has an empty handler because AlertDialog dismisses itself on a button
        // click.
        builder.setView(alert_ticket_conversation_post_configure).setNegativeButton(activity.getResources().getString(R.string.lim_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
        });
        
        // The dialog is created before show() so the same instance can be handed to the row
        // listener.
        AlertDialog alert = builder.create();
        ticket_conversation_configure_listview.setOnItemClickListener(new OnTicketConversationConfigureItemClick(activity, alert, postContent, postLayout));
        alert.show();
		
	}

}
