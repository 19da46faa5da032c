/*
 * Handles rows of the configure menu and holds static dialog builders for the conversation screen.
 * Row 0 loads every response template from the database, lists their names and passes both
 * dialogs, the post field and the template list to OnCheckPasteTemplateClick. Row 2 opens the
 * response-type picker. The static delegate dialogs report back through a Handler with
 * TicketConversation.CONFIGURE_NEXT or CONFIGURE_CANCEL messages. The other dialogs hand their
 * results to the OnCheck listeners.
 */
package com.telsavo.limdesk.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.TicketConversation;
import com.telsavo.limdesk.additional_listener.TicketAssignToArrayAdapter;
import com.telsavo.limdesk.additional_listener.TicketAssignToFilterUsersTextWatcher;
import com.telsavo.limdesk.additional_listener.TicketPasteTemplateArrayAdapter;
import com.telsavo.limdesk.additional_listener.TicketResponseTypeArrayAdapter;
import com.telsavo.limdesk.classes.LoggedUser;
import com.telsavo.limdesk.classes.ResponseTemplate;
import com.telsavo.limdesk.classes.Ticket;
import com.telsavo.limdesk.classes.User;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

import java.util.ArrayList;

public class OnTicketConversationConfigureItemClick implements AdapterView.OnItemClickListener {
	
	Activity activity;
	/**
	 * Holds the configure dialog from the caller, passed on to the next dialog's row listener
	 * together with that dialog.
	 */
	AlertDialog alertDialog;
	EditText postContent;
	LinearLayout postLayout;
	
	public OnTicketConversationConfigureItemClick(Activity activity, AlertDialog alertDialog, EditText postContent, LinearLayout postLayout) {
		this.activity = activity;
		this.alertDialog = alertDialog;
		this.postContent = postContent;
		this.postLayout = postLayout;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		
		// Only positions 0 and 2 are handled; any other position does nothing.
		switch (position) {
		case 0:
			Log.i("Config", "paste");
			LayoutInflater inflaterPaste = activity.getLayoutInflater();
			LinearLayout alert_ticket_paste_template = (LinearLayout) inflaterPaste.inflate(R.layout.alert_ticket_paste_template, null);
			 
			ListView alert_ticket_paste_template_listview = (ListView)alert_ticket_paste_template.findViewById(R.id.alert_ticket_paste_template_listview);
			
			ResponseTemplatesDatabase rpDB = new ResponseTemplatesDatabase(activity);
			ArrayList<ResponseTemplate> responseTemplates = rpDB.getAllResponseTemplates();
			// Names are copied in list order, so row j shows responseTemplates.get(j); the list
			// itself is passed to OnCheckPasteTemplateClick below.
			String[] templates = new String[responseTemplates.size()];
			
			for(int j = 0; j < responseTemplates.size(); j++)
				templates[j] = responseTemplates.get(j).getName();
			
	        ArrayAdapter<String> adapter_templates = new TicketPasteTemplateArrayAdapter<String>(activity, templates);
	        alert_ticket_paste_template_listview.setAdapter(adapter_templates);
			
	        AlertDialog.Builder builder_templates = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
	        
	        builder_templates.setView(alert_ticket_paste_template).setNegativeButton(activity.getResources().getString(R.string.lim_close), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
	        });
	        
	        // The dialog is created before show() so it can go to the row listener along with the
	        // configure dialog.
	        AlertDialog alert_templates = builder_templates.create();
	        alert_ticket_paste_template_listview.setOnItemClickListener(new OnCheckPasteTemplateClick(alertDialog, alert_templates, postContent, responseTemplates));
	        alert_templates.show();
	        
			break;
		case 2:
			Log.i("Config", "type");
			// Passes a new plain Handler bound to the current thread's Looper.
			responseType(activity, postLayout, alertDialog, new Handler());
			break;
		}
		
	}
	
	/**
	 * Lets the user pick users to delegate the ticket to. The list from
	 * ticket.getAssignedUsersIds() is given to the adapter and the row listener, and is sent as
	 * the CONFIGURE_NEXT object, so the handler receives it in whatever state those left it.
	 * isSingle only chooses the negative label, Cancel or Skip.
	 */
	public static void delegateTicketAnswer(final Activity activity, final Handler handler, final Ticket ticket, final boolean isSingle) {
		
		final ArrayList<Integer> usersToDelegate = ticket.getAssignedUsersIds();
			
			LayoutInflater inflater = activity.getLayoutInflater();
			LinearLayout alert_ticket_conversation_delegate = (LinearLayout) inflater.inflate(R.layout.alert_ticket_conversation_delegate, null);
			 
			ListView ticket_conversation_delegate_listview = (ListView)alert_ticket_conversation_delegate.findViewById(R.id.ticket_conversation_delegate_listview);
			EditText add_ticket_filter_client = (EditText)alert_ticket_conversation_delegate.findViewById(R.id.add_ticket_filter_client);
			
			UsersDatabase usersDB = new UsersDatabase(activity);
			ArrayList<User> users = usersDB.getAllUsers();
			
			//get logged user and remove him from array
			LoggedUser loggedUser = usersDB.getLoggedUser();
			// The logged-in user is removed by id comparison so they are not offered as a target.
			// When no user is logged in, nothing is removed.
			if(loggedUser!=null)
				for(int i=0;i<users.size();i++)
					if(users.get(i).getId()==loggedUser.getUser().getId())
						users.remove(i);

			// The database is closed once the users are read; the dialog works only on the
			// in-memory list.
			usersDB.close();
			
			// With no other users, no dialog is shown and CONFIGURE_CANCEL is sent at once, as if
			// the user had cancelled.
			if(users.size() == 0 ) {
				
				handler.obtainMessage(TicketConversation.CONFIGURE_CANCEL).sendToTarget();
				
			} else {
			
				// The array gets one slot per user but is not filled here; users is passed to the
				// adapter alongside it.
				String[] items = new String[users.size()];
				
				// Typing in the filter field goes to a text watcher that is given the list view
				// and the users list.
				add_ticket_filter_client.addTextChangedListener(new TicketAssignToFilterUsersTextWatcher(activity, ticket_conversation_delegate_listview, users));
				
		        ArrayAdapter<String> adapter = new TicketAssignToArrayAdapter<String>(activity, items, "", users, usersToDelegate);
		        ticket_conversation_delegate_listview.setAdapter(adapter);
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
		        
		        // Both labels, Cancel and Skip, send CONFIGURE_CANCEL.
		        builder.setView(alert_ticket_conversation_delegate).setNegativeButton(activity.getResources().getString(isSingle ? R.string.lim_cancel : R.string.lim_skip), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		        		handler.obtainMessage(TicketConversation.CONFIGURE_CANCEL).sendToTarget();
		        	    return;
		            }
		        }).setPositiveButton(activity.getResources().getString(R.string.lim_delegate), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		        		// Delegate sends CONFIGURE_NEXT with usersToDelegate as the message
		        		// object.
		        		handler.obtainMessage(TicketConversation.CONFIGURE_NEXT, usersToDelegate).sendToTarget();
		            }

		      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back or outside-touch cancel sends nothing to the handler.
				@Override
				public void onCancel(DialogInterface dialog) {
				}
		        });
		        
		        AlertDialog alert = builder.create();
		        ticket_conversation_delegate_listview.setOnItemClickListener(new OnCheckDelegateClientClick(usersToDelegate, users));
		        alert.show();
			}
	}
	
	/**
	 * Shows the public and private response choices as rows 0 and 1, with no buttons. The dialog
	 * is created before show() so OnCheckResponseTypeClick gets the outer dialog, this one,
	 * postLayout and the handler.
	 */
	public static void responseType(Activity activity, final LinearLayout postLayout, AlertDialog alertDialog, Handler handler) {
		LayoutInflater inflaterType = activity.getLayoutInflater();
		LinearLayout alert_ticket_type = (LinearLayout) inflaterType.inflate(R.layout.alert_ticket_response_type, null);
		 
		ListView alert_ticket_type_listview = (ListView)alert_ticket_type.findViewById(R.id.alert_ticket_response_type_listview);
		String[] response_types = new String[2];
		response_types[0] = activity.getResources().getString(R.string.ticket_conversation_public_response);
		response_types[1] = activity.getResources().getString(R.string.ticket_conversation_private_response);
		
        ArrayAdapter<String> adapter_types = new TicketResponseTypeArrayAdapter<String>(activity, response_types, postLayout);
        alert_ticket_type_listview.setAdapter(adapter_types);
		
        AlertDialog.Builder builder_type = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
        
        builder_type.setView(alert_ticket_type);
        
        AlertDialog alert_type = builder_type.create();
        alert_ticket_type_listview.setOnItemClickListener(new OnCheckResponseTypeClick(activity, alertDialog, alert_type, postLayout, handler));
        alert_type.show();
		
	}
	
	/**
	 * Asks for a delegation reason in a dialog that cannot be cancelled. Next sends CONFIGURE_NEXT
	 * with the text as the message object, and Cancel sends no message.
	 */
	public static void delegateDescription(Activity activity, final Handler handler) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Limdesk));
		 
		final LayoutInflater inflaterDelegateTicket = activity.getLayoutInflater();
		LinearLayout alert_ticket_delegate_why = (LinearLayout) inflaterDelegateTicket.inflate(R.layout.alert_ticket_delegate_why, null);
		 
		final EditText ticketDelegateReason = (EditText)alert_ticket_delegate_why.findViewById(R.id.ticketDelegateReason);
		 
		 builder.setView(alert_ticket_delegate_why).setNegativeButton(activity.getResources().getString(R.string.lim_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            }
	      }).setPositiveButton(activity.getResources().getString(R.string.lim_next), new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	    		     // The reason is sent as typed, with no check, so an empty string is passed on
	    		     // too.
	    		     handler.obtainMessage(TicketConversation.CONFIGURE_NEXT, ticketDelegateReason.getText().toString()).sendToTarget();
	             }

	      }).setCancelable(false);
		 
		 builder.setOnCancelListener(null);
		 
		 AlertDialog alert = builder.create();
		 alert.show();
	}

}
