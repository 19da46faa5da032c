/*
 * Keeps a list of client rows in sync with client data. It inflates a row per client, fills in its
 * counts, avatar, star and VIP icons, and inserts new rows so starred clients stay ahead of
 * unstarred ones. Rows are later found by scanning children and parsing the id stored on each row;
 * update, remove, avatar changes and the star and VIP view getters all rely on this.
 * setClientsContent must be called before any row method. The star and VIP handlers should be set
 * before rows are built, because each click listener captures the handler at that moment.
 */
package com.telsavo.limdesk.view_controllers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.Helpers;
import com.telsavo.limdesk.Limdesk;
import com.telsavo.limdesk.R;
import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.click.OnClientOpenClick;
import com.telsavo.limdesk.click.OnClientStarClickListener;
import com.telsavo.limdesk.click.OnClientVipClickListener;
import com.telsavo.limdesk.database.ClientsDatabase;

/**
 * Builds and updates client rows inside clientsContent. Each row's client id lives in the content
 * description of its client_item_content, and lookups parse it back.
 */
public class ClientController {
	
	Activity activity;
	LinearLayout clientsContent;
	Handler changeStarHandler;
	Handler changeVipHandler;
	/**
	 * The open client screen, if any. update redraws it when its clientId matches the updated
	 * client.
	 */
	com.telsavo.limdesk.activities.Client clientActivity;
	
	public ClientController(Activity activity) {
		this.activity = activity;
	}


	/******************************************************************************
	* Set object
	******************************************************************************/
	public void setClientsContent(LinearLayout clientsContent) {
		this.clientsContent = clientsContent;
	}

	public void setChangeStarHandler(Handler changeStarHandler) {
		this.changeStarHandler = changeStarHandler;
	}

	public void setChangeVipHandler(Handler changeVipHandler) {
		this.changeVipHandler = changeVipHandler;
	}

	public void setClientActivity(Client clientActivity) {
		this.clientActivity = clientActivity;
	}

	/******************************************************************************
	* Add client
	******************************************************************************/
	public void addClient(com.telsavo.limdesk.classes.Client currentClient, boolean isNew) {
		View client_item = activity.getLayoutInflater().inflate(R.layout.clients_item, null);
		
		LinearLayout client_item_content = (LinearLayout) client_item.findViewById(R.id.client_item_content);
		ImageView client_image = (ImageView) client_item.findViewById(R.id.client_image);
		ImageView client_star = (ImageView) client_item.findViewById(R.id.client_star);
		TextView client_name = (TextView) client_item.findViewById(R.id.client_name);
		TextView client_hashtags = (TextView) client_item.findViewById(R.id.client_hashtags);
		TextView client_new_tickets = (TextView) client_item.findViewById(R.id.client_new_tickets);
		TextView client_open_tickets = (TextView) client_item.findViewById(R.id.client_open_tickets);
		TextView client_all_tickets = (TextView) client_item.findViewById(R.id.client_all_tickets);
		ImageView clientVip = (ImageView) client_item.findViewById(R.id.client_item_vip);
	
		// Both the touch listener and the content description carry the client id. The description
		// is the only link getClientView and getNewClientPosition use to map a row back to a
		// client.
		client_item_content.setOnTouchListener(new OnClientOpenClick(activity, currentClient.getId()));
		client_item_content.setContentDescription(String.valueOf(currentClient.getId()));
		
		Helpers.setAvatar(currentClient, client_image);
		client_name.setText(currentClient.getName());
		client_hashtags.setText(currentClient.getNotes());
		client_new_tickets.setText(String.valueOf(currentClient.getTicketsTotalNew()));
		client_open_tickets.setText(String.valueOf(currentClient.getTicketsTotalOpen()));
		client_all_tickets.setText(String.valueOf(currentClient.getTicketsTotal()));

		// false draws the stored star and VIP state as it is, without the flip used by the instant
		// mode.
		setClientVip(currentClient, clientVip, false);
		setClientStar(currentClient, client_star, false);
		
		// Add to position
		if (isNew) {
			int position = getNewClientPosition(currentClient);
			Limdesk.Log(activity, position+" = position of client");
			// -1 means no slot was found, which includes an empty list, so the row goes to the
			// end.
			if (position!=-1) {
				clientsContent.addView(client_item, position);
			} else {
				clientsContent.addView(client_item);
			}			
		} else {
			clientsContent.addView(client_item);
		}

	}

	/******************************************************************************
	* Get client view
	******************************************************************************/
	private LinearLayout getClientView(int clientId) {
		// Returns null when no row carries the id. remove and setAvatar handle that, while
		// getStarView, getVipView and update expect the row to exist.
		LinearLayout childAt = null;
		for (int i = 0; i<clientsContent.getChildCount();i ++) {
			
			LinearLayout client_item = (LinearLayout) clientsContent.getChildAt(i).findViewById(R.id.client_item_content);
			// Every child must hold a client_item_content whose description is a decimal integer,
			// or Integer.valueOf throws.
			int clientViewId = Integer.valueOf(client_item.getContentDescription().toString());
			if (clientViewId==clientId) {
				// Returns the outer row, the direct child of clientsContent, not the inner content
				// layout, so remove can detach it from its parent.
				childAt = (LinearLayout) clientsContent.getChildAt(i);
				break;
			}
		}	

		return childAt;
	}
	
	public ImageView getStarView(int clientId) {
		return (ImageView) getClientView(clientId).findViewById(R.id.client_star);
	}
	
	public ImageView getVipView(int clientId) {
		return (ImageView) getClientView(clientId).findViewById(R.id.client_item_vip);
	}
	
	
	/******************************************************************************
	* Set client star
	******************************************************************************/
	public void setClientStar(com.telsavo.limdesk.classes.Client client, ImageView imageView, boolean instant) {
		
		// When instant is true, the icon shows the opposite of client.isStar(); for example, a
		// starred client gets the empty star. When instant is false, it draws the stored value.
		boolean starred;
		if (instant) {
			if (!client.isStar()) {
				starred = true;
			} else {
				starred = false;
			}
		} else {
			starred = client.isStar();
		}
		
		if (starred) {
			imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ticket_star_small));
		} else {
			imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ticket_star_empty_small));
		}
		
		// A new listener is attached on every call, capturing this client object and the current
		// changeStarHandler.
		imageView.setOnClickListener(new OnClientStarClickListener(activity, client, changeStarHandler));
	}
	
	/******************************************************************************
	* Set client vip
	******************************************************************************/
	public void setClientVip(com.telsavo.limdesk.classes.Client client, ImageView clientVip, boolean instant) {	
		boolean vip;
		
		// Same flip rule as setClientStar: when instant is true, the icon shows the opposite of
		// client.isVip().
		if (instant) {
			if (!client.isVip()) {
				vip = true;
			}
			else {
				vip = false;
			}
		} else {
			vip = client.isVip();
		}
		
		if (vip) {
			clientVip.setImageDrawable(activity.getResources().getDrawable(R.drawable.crown_active));
			clientVip.setAlpha(1f);
		} else {
			clientVip.setImageDrawable(activity.getResources().getDrawable(R.drawable.crown));
			clientVip.setAlpha(0.3f);
		}
		
		clientVip.setOnClickListener(new OnClientVipClickListener(activity, client, changeVipHandler));
	}
	
	/******************************************************************************
	* Get new client position - depends on star flag
	******************************************************************************/
	private int getNewClientPosition(com.telsavo.limdesk.classes.Client newClient) {
		// Returns the insert index that keeps starred rows first. A starred client goes to index 0
		// whenever the list is non-empty; an unstarred one goes before the first unstarred row.
		// Example: with rows starred, starred, unstarred, a new unstarred client gets 2. With rows
		// starred, starred, it gets -1, so addClient appends it.
		int i;
		for (i = 0; i<clientsContent.getChildCount();i ++) {
			// Each iteration opens and closes its own ClientsDatabase to load the row's stored
			// client. That client's star flag, not the row's icon, decides the slot.
			ClientsDatabase clientsDB = new ClientsDatabase(activity);
			
			LinearLayout client_item = (LinearLayout) clientsContent.getChildAt(i).findViewById(R.id.client_item_content);
			int clientViewId = Integer.valueOf(client_item.getContentDescription().toString());
			com.telsavo.limdesk.classes.Client client = clientsDB.getClientById(clientViewId);
			clientsDB.close();
			
			if (newClient.isStar()) {
				return i;
			} else {
				if (!client.isStar()) {
					return i;
				}
			}
		}	

		return -1;
	}
	
	
	/******************************************************************************
	* Update client
	******************************************************************************/
	public void update(com.telsavo.limdesk.classes.Client client) {
		// The row must already exist. The star icon is left unchanged here; star moves go through
		// renewPosition.
		LinearLayout view = getClientView(client.getId());
		
		TextView client_name = (TextView) view.findViewById(R.id.client_name);
		TextView client_hashtags = (TextView) view.findViewById(R.id.client_hashtags);
		TextView client_new_tickets = (TextView) view.findViewById(R.id.client_new_tickets);
		TextView client_open_tickets = (TextView) view.findViewById(R.id.client_open_tickets);
		TextView client_all_tickets = (TextView) view.findViewById(R.id.client_all_tickets);
		ImageView clientVip = (ImageView) view.findViewById(R.id.client_item_vip);
		
		client_name.setText(client.getName());
		client_hashtags.setText(client.getNotes());
		client_new_tickets.setText(String.valueOf(client.getTicketsTotalNew()));
		client_open_tickets.setText(String.valueOf(client.getTicketsTotalOpen()));
		client_all_tickets.setText(String.valueOf(client.getTicketsTotal()));

		setClientVip(client, clientVip, false);
		
		// Keeps an open detail screen for this client in step with the list row.
		if (clientActivity!=null) {
			if (clientActivity.clientId==client.getId()) {		
				clientActivity.createView(client);
			}
		}
	}
	
	
	/******************************************************************************
	* Renew position
	******************************************************************************/
	public void renewPosition(com.telsavo.limdesk.classes.Client client) {
		// Removes the row, then adds the client as new, so getNewClientPosition computes the slot
		// without the row's old copy. A missing row is simply skipped by remove.
		remove(client.getId());
		addClient(client, true);
	}

	/******************************************************************************
	* Remove client
	******************************************************************************/
	public void remove(int clientId) {
		LinearLayout view = getClientView(clientId);
		
		if (view!=null) {
			// The parent is cast to LinearLayout; for rows added by addClient it is
			// clientsContent.
			LinearLayout viewParent = (LinearLayout) view.getParent();
			viewParent.removeView(view);
		}	
	}	
	
	
	/******************************************************************************
	* Update client avatar
	******************************************************************************/
	public void setAvatar(com.telsavo.limdesk.classes.Client client) {
		// Refreshing the avatar does nothing when the client has no row.
		LinearLayout view = getClientView(client.getId());
		
		if (view!=null) {
			ImageView client_image = (ImageView) view.findViewById(R.id.client_image);
			Helpers.setAvatar(client, client_image);
		}
	}
	
}
