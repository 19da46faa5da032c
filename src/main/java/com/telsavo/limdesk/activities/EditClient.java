/*
 * Builds an edit form for one client and sends the edited values to the server. onCreate reads the
 * client id from the intent extras, and createView loads that client from ClientsDatabase into a
 * form with two groups of fields: an info group with fixed fields and one removable row per
 * contact, and a notes group with a text area. The confirm menu item packs the fields into
 * RequestParams, with the contacts as a JSON array, and calls LimdeskAPI.updateClient.
 * updateClientHandler then handles the reply. The static clientContactsEditTexts list is shared
 * with the remove and add-contact click listeners, which receive a reference to it.
 */
package com.telsavo.limdesk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.ErrorNotification;
import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.LimdeskAPI;
import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.NoDefaultSpinner;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.classes.ClientContact;
import com.telsavo.limdesk.click.OnAddAgentClick;
import com.telsavo.limdesk.click.OnAddClientContactItemClick;
import com.telsavo.limdesk.click.OnClientClick;
import com.telsavo.limdesk.click.OnRemoveClientEditClick;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditClient extends ActionBarActivity {
	
	/**
	 * Static, so other classes can read it: true from onResume until onStop.
	 */
	public static boolean active=false;
	
	int client_id;
	
	LoadNotification loadNotification;
	
	/**
	 * Holds one EditText per contact row, in form order; the save loop walks it to build the
	 * contacts array. It is static and handed by reference to OnRemoveClientEditClick and
	 * OnAddClientContactItemClick, so rows those listeners add or remove are seen when saving.
	 */
	static ArrayList<EditText> clientContactsEditTexts;
	
	EditText clientName, clientNipPesel, clientCorrespondenceAddress, clientAddress, clientNotes, clientPhone, clientEmail;
	
	/**
	 * Receives the outcome of LimdeskAPI.updateClient, keyed by msg.what; each handled branch
	 * first hides the loading popup shown when the save began.
	 */
	Handler updateClientHandler=new Handler() {
		
        @Override 
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            case LimdeskAPI.API_RESPONSE_OK:
            	
            	loadNotification.hide();
            	// Reports success to the caller, then leaves through onBackPressed, which finishes
            	// with the exit animation.
            	setResult(Helpers.FOR_RESULT_OK);
            	finishActivity(Helpers.FOR_RESULT_UPDATE_CLIENT);
            	onBackPressed();
				
				break;
				
			case LimdeskAPI.API_RESPONSE_ERROR:
				
				loadNotification.hide();
				(new ErrorNotification(EditClient.this, R.layout.popup_save_client_error)).showErrorNotification();
				
				break;
				
			case LimdeskAPI.API_RESPONSE_INVALID_DATA:
				
				loadNotification.hide();
				
				// msg.obj carries one string per field, and a non-empty string marks that field as
				// invalid. For example
				// {"name":"","nippesel":"","phone":"x","email":"","address":""} flags only the
				// phone field. getString throws if a key is absent, which skips the remaining
				// checks and lands in the catch.
				JSONObject jsonObject=(JSONObject)msg.obj;
				
				try {
					
					if(!jsonObject.getString("name").equals("")){
						// Every flagged field shows the same error text resource.
						clientName.setError(getResources().getString(R.string.add_ticket_content_empty));
					}
					if(!jsonObject.getString("nippesel").equals("")){
						clientNipPesel.setError(getResources().getString(R.string.add_ticket_content_empty));
					}
					if(!jsonObject.getString("phone").equals("")){
						clientPhone.setError(getResources().getString(R.string.add_ticket_content_empty));
					}
					if(!jsonObject.getString("email").equals("")){
						clientEmail.setError(getResources().getString(R.string.add_ticket_content_empty));
					}
					if(!jsonObject.getString("address").equals("")){
						clientAddress.setError(getResources().getString(R.string.add_ticket_content_empty));
					}
					
	            } 
				catch (Exception e) {
					e.printStackTrace();
					
					Limdesk.Log(EditClient.this, Helpers.throwableToString(e));
				}
				
				Log.i("errors", jsonObject.toString());
				
				break;
				
			case LimdeskAPI.API_RESPONSE_ACCESS_ERROR:
            	
				loadNotification.hide();
				(new ErrorNotification(EditClient.this, R.layout.popup_error)).showErrorNotification();
				
				break;
				
			}
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread reach
		// UncaughtExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		setContentView(R.layout.activity_edit_client);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		loadNotification=new LoadNotification(this, R.layout.popup_load);
		
		Bundle bundle=getIntent().getExtras();
		
		// Without a client_id extra, createView is never called and the field references stay
		// unset.
		if(bundle.get("client_id")!=null){
			// Going through toString() accepts the extra whether it was stored as a number or as a
			// string.
			client_id=Integer.parseInt(bundle.get("client_id").toString());
			
			Log.i("CLIENT_ID", client_id+"");
			
			createView(client_id);
		}
		
	}
	
	protected void onResume() {
		
		super.onResume();
		
		active=true;
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
	    active=false;
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.edit_client, menu);
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case android.R.id.home:
				onBackPressed();
			return true;
			
			case R.id.check_ok:
				
				// isLoading() guards against sending a second update while one is still running;
				// the popup stays up until updateClientHandler hides it.
				if (!loadNotification.isLoading()) {
					
					loadNotification.show();
					
					RequestParams requestParams=new RequestParams();
					
					// Sends only name, nippesel, correspondence_address, address and notes as
					// plain fields; phone and email travel inside client_contacts.
					requestParams.put("id", client_id);
					requestParams.put("name", clientName.getText().toString());
					requestParams.put("nippesel", clientNipPesel.getText().toString());
					requestParams.put("correspondence_address", clientCorrespondenceAddress.getText().toString());
					requestParams.put("address", clientAddress.getText().toString());
					requestParams.put("notes", clientNotes.getText().toString());
					
					JSONArray jsonArray=new JSONArray();
					JSONObject jsonObject;
					
					int id;
					int type;
					
					String[] idAndTypeArray;
					
					EditText et;
					
					try {
						
						for(int i=0; i<clientContactsEditTexts.size(); i++){
							
							et=clientContactsEditTexts.get(i);
							
							// content description holds "id,type" of the contact
							idAndTypeArray=et.getContentDescription().toString().split(",");
							
							id=Integer.parseInt(idAndTypeArray[0]);
							type=Integer.parseInt(idAndTypeArray[1]);
							
							jsonObject=new JSONObject();
							
							if(id!=0){
								jsonObject.put("id", id);
							}
							
							jsonObject.put("type", type);
							jsonObject.put("value", et.getText().toString());
							jsonArray.put(i, jsonObject);
							
						}
						
					}
					catch (Exception e) {
						e.printStackTrace();
						
						Limdesk.Log(this, Helpers.throwableToString(e));
					}
					
					requestParams.put("client_contacts", jsonArray.toString());
					
					LimdeskAPI.updateClient(this, updateClientHandler, requestParams, null);
					
				}
			// After the request starts, the result comes from the superclass rather than a fixed
			// true.
			return super.onOptionsItemSelected(item);
			
			case R.id.cancel:
				onBackPressed();
			return true;
			
			default:
			return super.onOptionsItemSelected(item);
			
		}
		
	}
	
	@Override
    public void onBackPressed() {
    	
    	finish();
    	// overridePendingTransition is called right after finish() so that this exit uses these
    	// animations.
    	overridePendingTransition(R.anim.fade_in_show, R.anim.slide_out_left);
    	
    }
	
	/**
	 * Builds the whole form from the locally stored client. Field references are assigned here, so
	 * the save code in onOptionsItemSelected depends on this having run.
	 */
	private void createView(int client_id){
		
		clientNipPesel=clientCorrespondenceAddress=clientAddress=clientNotes=null;
		
		ClientsDatabase clientsDB=new ClientsDatabase(this);
		com.telsavo.limdesk.classes.Client client=clientsDB.getClientById(client_id);
		clientsDB.close();
		
		ArrayList<ClientContact> clientContacts;
		
		ImageView clientImage=(ImageView)findViewById(R.id.client_image);
		
		Helpers.setAvatar(client, clientImage);
		
		clientName=(EditText)findViewById(R.id.client_name_edit);
		clientName.setText(client.getName());
		
		LinearLayout clientInfoCategories=(LinearLayout)findViewById(R.id.client_info_categories);
		
		if(clientInfoCategories!=null){
			// Clears any earlier content, so calling this again rebuilds the form instead of
			// appending to it.
			clientInfoCategories.removeAllViews();
		}
		
		// Both groups are inflated detached and filled first; lines near the end attach them to
		// clientInfoCategories.
		LinearLayout category1=(LinearLayout)addClientInfoCategory(getResources().getString(R.string.client_category_info));
		LinearLayout category2=(LinearLayout)addClientInfoCategory(getResources().getString(R.string.client_category_notes));
        
        LinearLayout content1=(LinearLayout)category1.findViewById(R.id.client_info_category_content);
        
        clientNipPesel=addClientEditCategoryField(this, category1, getResources().getString(R.string.client_nip), client.getNipPesel(), false);
        clientCorrespondenceAddress=addClientEditCategoryField(this, category1, getResources().getString(R.string.client_correspondence_address), client.getCorrespondenceAddress(), false);
        clientAddress=addClientEditCategoryField(this, category1, getResources().getString(R.string.client_address), client.getAddress(), false);
        
        ClientContact clientContact;
        EditText et;
        clientContacts=client.getContacts();
        
        // The list is replaced before the contact loop, so every removable row's listener gets
        // this new list rather than an earlier one.
        clientContactsEditTexts=new ArrayList<EditText>();
        
        for(Iterator<ClientContact> iterator=clientContacts.iterator(); iterator.hasNext();){
        	
        	clientContact=iterator.next();
        	
        	et=addClientEditCategoryField(this, category1, ClientContact.getResourceByType(this, clientContact.getType()), clientContact.getValue(), true);
        	
        	// Stores "id,type" on each row, which the save loop parses back into numbers.
        	et.setContentDescription(clientContact.getId()+","+clientContact.getType());
        	clientContactsEditTexts.add(et);
        	
        }
        
        // addClientEditCategoryField does not attach its row, so the row (the EditText's parent)
        // is added here. Order on screen is: NIP/PESEL, correspondence address, address, then
        // contacts.
        content1.addView((View)clientNipPesel.getParent());
        content1.addView((View)clientCorrespondenceAddress.getParent());
        content1.addView((View)clientAddress.getParent());
        
        for(Iterator<EditText> iterator=clientContactsEditTexts.iterator(); iterator.hasNext();){
        	
        	et=iterator.next();
        	
        	content1.addView((View)et.getParent());
        	
        }
        
        // Adds the add-contact spinner below the info group. It receives the category and the
        // contacts list so that new rows go into both.
        addClientContactButton(category1);
        
        clientNotes=addClientEditCategoryTextarea(category2, client.getNotes());
        
        clientInfoCategories.addView(category1);
        clientInfoCategories.addView(category2);
		
	}
	
	/**
	 * Inflates a titled group with no parent; the caller adds it to a container.
	 */
	private View addClientInfoCategory(String name){
    	
        View category = getLayoutInflater().inflate(R.layout.client_info_category, null);
        TextView categoryName=(TextView)category.findViewById(R.id.client_category_name);
        
        categoryName.setText(name);
        
        return category;
        
    }
    
    /**
     * Inflates a key/value row, removable or not, and returns its EditText without attaching the
     * row; the caller adds the EditText's parent to the layout. The value EditText is taken as
     * child index 1 of the row, so both row layouts must keep it at that position.
     */
    public static EditText addClientEditCategoryField(Activity activity, View view, String key, String value, boolean removable){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        // Removes the group's placeholder "empty" text once real content arrives; later calls find
        // none and skip this.
        if(empty!=null){
        	content.removeView(empty);
        }
        
        LinearLayout item;
        
        if(removable){
        	item=(LinearLayout) activity.getLayoutInflater().inflate(R.layout.client_edit_item_removable, null);
        }
        else{
        	item=(LinearLayout) activity.getLayoutInflater().inflate(R.layout.client_edit_item, null);
        }
        
        TextView clientInfoKey=(TextView)item.findViewById(R.id.client_category_item_key);
        EditText clientInfoValue=(EditText)item.getChildAt(1);
        
        clientInfoKey.setText(key);
        clientInfoValue.setText(value);
        
        if(removable){
        	
        	ImageView iv=(ImageView)item.findViewById(R.id.client_edit_item_remove);
        	// The remove listener gets the row, its EditText and the shared contacts list, so it
        	// can drop the row from both the screen and the save list.
        	iv.setOnClickListener(new OnRemoveClientEditClick(activity, item, clientInfoValue, clientContactsEditTexts));
        	
        }
        
        return clientInfoValue;
        
    }
    
    /**
     * Unlike the single-line field helper, this one attaches its row to the group itself and
     * returns the EditText so its text can be read when saving.
     */
    private EditText addClientEditCategoryTextarea(View view, String value){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        if(empty!=null){
        	content.removeView(empty);
        }
        
        View item = getLayoutInflater().inflate(R.layout.client_edit_item_textarea, null);
        EditText clientInfoValue=(EditText)item.findViewById(R.id.client_category_item_textarea_value);
        
        clientInfoValue.setText(value);
        
        content.addView(item);
        
        return clientInfoValue;
        
    }
    
    /**
     * Inflates a read-only contact row with name, telephone and email, and appends it to the
     * group's content.
     */
    private void addClientInfoContact(View view, String name, String telephone, String email){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        if(empty!=null){
        	content.removeView(empty);
        }
        
        View item = getLayoutInflater().inflate(R.layout.client_info_item_contact, null);
        TextView clientContactName=(TextView)item.findViewById(R.id.client_category_item_name);
        TextView clientContactTel=(TextView)item.findViewById(R.id.client_contact_email_value);
        TextView clientContactEmail=(TextView)item.findViewById(R.id.client_contact_email_value);
        
        clientContactName.setText(name);
        clientContactTel.setText(telephone);
        clientContactEmail.setText(email);
        
        content.addView(item);
        
    }
    
    /**
     * Appends an agent row with a blank name; tapping it triggers an OnClientClick bound to the
     * given client_id.
     */
    private void addClientEditAgent(View view, int client_id){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        if(empty!=null){
        	content.removeView(empty);
        }
        
        View item = getLayoutInflater().inflate(R.layout.client_info_item_agent, null);
        LinearLayout agentClick=(LinearLayout)item.findViewById(R.id.go_to_client);
        ImageView agentImage=(ImageView)item.findViewById(R.id.agent_image);
        TextView agentName=(TextView)item.findViewById(R.id.agent_name);
        
        agentName.setText("");
        
        agentClick.setOnClickListener(new OnClientClick(this, client_id));
        
        content.addView(item);
        
    }
    
    /**
     * Appends an add-agent button wired to OnAddAgentClick with this screen's client_id.
     */
    private void addAgents(View view){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        if(empty!=null){
        	content.removeView(empty);
        }
        
        View item = getLayoutInflater().inflate(R.layout.button_add_agent, null);
        Button addAgent=(Button)item.findViewById(R.id.add_agent);
        
        addAgent.setOnClickListener(new OnAddAgentClick(this, client_id));
        
        content.addView(item);
        
    }
    
    private void addContacts(View view){
    	
        LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
        TextView empty=(TextView)content.findViewById(R.id.empty_field);
        
        if(empty!=null){
        	content.removeView(empty);
        }
        
        // Reuses the add-agent button layout and listener, changing only the button label.
        View item = getLayoutInflater().inflate(R.layout.button_add_agent, null);
        Button addContact=(Button)item.findViewById(R.id.add_agent);
        addContact.setText(getResources().getString(R.string.client_add_contact));
        
        addContact.setOnClickListener(new OnAddAgentClick(this, client_id));
        
        content.addView(item);
        
    }
    
    /**
     * The spinner goes into the content's parent, not the content, so it sits after all field
     * rows.
     */
    private void addClientContactButton(View view){
    	
    	LinearLayout content = (LinearLayout)view.findViewById(R.id.client_info_category_content);
    	LinearLayout parentContent= (LinearLayout) content.getParent();
        NoDefaultSpinner addContact;
        
        View item = getLayoutInflater().inflate(R.layout.button_add_client_contact, null);
        addContact=(NoDefaultSpinner)item.findViewById(R.id.add_client_contact);
        
        createClientContactSpinner(this, addContact, view, clientContactsEditTexts);
        
        parentContent.addView(item);
        
    }
    
    /**
     * Fills the spinner with the add_client_contact_array choices and sets the prompt text.
     * Selecting an item is handled by OnAddClientContactItemClick with the category and contacts
     * list passed in, so callers outside this class can build the same control.
     */
    public static void createClientContactSpinner(Activity activity, NoDefaultSpinner addContact, View category, ArrayList<EditText> clientContactsEditTexts){
    	
    	String[] some_array = activity.getResources().getStringArray(R.array.add_client_contact_array);
		ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<String>(activity, R.layout.button_spinner_item, some_array);
		
		adptSpnCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		addContact.setAdapter( adptSpnCategory );
		addContact.setOnItemSelectedListener(new OnAddClientContactItemClick(activity, addContact, category, clientContactsEditTexts));
		addContact.setPrompt(activity.getResources().getString(R.string.add_text));
    	
    }

}
