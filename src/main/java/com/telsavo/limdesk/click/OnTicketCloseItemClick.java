/*
 * Runs when an action is picked in the ticket-close spinner. It asks for a reason in a dialog that
 * cannot be cancelled. After show(), the positive button's listener is replaced so the dialog
 * stays open while the reason is empty. When the reason is valid, it relabels the selected row,
 * shows the load notification, sends updateTicket with the caller's handler and resizes the
 * spinner. Cancel rebuilds the spinner's adapter from the action array.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.NoDefaultSpinner;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.classes.Ticket;
import com.loopj.android.http.RequestParams;

public class OnTicketCloseItemClick implements AdapterView.OnItemSelectedListener {
	
	Activity activity;
	NoDefaultSpinner closeTicket;
	Ticket ticket;
	Handler handler;
	LoadNotification loadNotification;
	
	public OnTicketCloseItemClick(Activity activity, NoDefaultSpinner closeTicket, Ticket ticket , Handler handler, LoadNotification loadNotification) {
		this.closeTicket = closeTicket;
		this.activity = activity;
		this.ticket = ticket;
		this.handler = handler;
		this.loadNotification = loadNotification;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		
		// The selected row view is cast to a TextView; its text is replaced with the chosen status
		// label.
		final TextView selectedView = (TextView) view;
		final NoDefaultSpinner noDefaultSpinner = ((NoDefaultSpinner) parent);
		// The spinner's current params are kept so their left margin can be copied onto the
		// resized params.
		final LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams) noDefaultSpinner.getLayoutParams();
		
		LayoutInflater inflaterCloseTicket = activity.getLayoutInflater();
		 LinearLayout closeTicketLayout = (LinearLayout) inflaterCloseTicket.inflate(R.layout.alert_ticket_close_why, null);
		 final EditText closeTicketReason = (EditText)closeTicketLayout.findViewById(R.id.ticketCloseReason);
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
		 builder.setView(closeTicketLayout).setNegativeButton(activity.getResources().getString(R.string.lim_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	                
	                noDefaultSpinner.refreshDrawableState();
	                
	                // Installs a new adapter built from ticket_action_arrays, repopulating the
	                // spinner with the action list after cancelling.
	                String[] ticket_actions = activity.getResources().getStringArray(R.array.ticket_action_arrays);
					
					ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<String>(activity, R.layout.button_spinner_item, ticket_actions);
					adptSpnCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					noDefaultSpinner.setAdapter(adptSpnCategory);
	            }
	      }).setPositiveButton(activity.getResources().getString(R.string.lim_close_ticket), new DialogInterface.OnClickListener() {
	             // This is an empty placeholder; the real handling is attached to the button after
	             // the dialog is shown.
	             public void onClick(DialogInterface dialog, int id) {
	             }

	      }).setCancelable(false);
		 
		 // Together with setCancelable(false), back and outside touches do not close the dialog,
		 // so the user must press one of its buttons.
		 builder.setOnCancelListener(null);
		 
		 final AlertDialog alert = builder.create();
		 // show() must come before getButton, because AlertDialog creates its buttons only when
		 // shown.
		 alert.show();

		 //custom validator
		 Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		 // A View listener set directly on the button bypasses the dialog's automatic dismiss. An
		 // empty reason therefore keeps the dialog open with an error, and only the valid path
		 // calls alert.dismiss().
		 b.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	// Only the exact empty string is rejected; a reason made of spaces passes.
		        	if(closeTicketReason.getText().toString().equals(""))
		        		closeTicketReason.setError(activity.getResources().getString(R.string.ticket_close_error_content));
		        	else {
		        		closeTicketReason.setError(null);
		        		
		        		// Position 0 means answered with a 185 px width, and position 1 means
		        		// rejected with 170 px. Any other position keeps the row text and leaves
		        		// width at 0.
		        		int width = 0;
		        		 switch (position) {
							case 0:
								selectedView.setText(activity.getResources().getString(R.string.ticket_answered));
								width = 185;
								break;
							case 1:
								selectedView.setText(activity.getResources().getString(R.string.ticket_rejected));
								width = 170;
								break;
						 }
		        		

						 loadNotification.show();
		        		 
		        		 RequestParams requestParams = new RequestParams();
	            	     // Value is one-based: position 0 sends 1 (answered) and position 1 sends
	            	     // 2 (rejected).
	            	     requestParams.put("action", "0");
	            	     requestParams.put("value", position + 1);
	            	     requestParams.put("content", closeTicketReason.getText().toString());
	            		 requestParams.put("ticket_id", ticket.getId());
	            		 
	            		 // No view is passed; the result goes to the handler supplied by the
	            		 // caller.
	            		 LimdeskAPI.updateTicket(activity, handler, requestParams, null);
	            		 // The new width depends on the choice, while the height stays at the
	            		 // spinner's current height.
	            		 LinearLayout.LayoutParams parLayoutEdits = new LinearLayout.LayoutParams(width, noDefaultSpinner.getHeight());
	            	     parLayoutEdits.leftMargin = oldLayoutParams.leftMargin;
	            	     
	            	     noDefaultSpinner.setLayoutParams(parLayoutEdits);
		        		 
		        		 alert.dismiss();
		        	 }
		         }
		 });
	}

	/**
	 * Nothing happens when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
