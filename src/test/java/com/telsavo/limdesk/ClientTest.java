package com.telsavo.limdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.activities.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import limdeskserver.LimdeskServer;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	LimdeskServer server;

	@Before
	public void start() throws Exception {
		server = Host.begin();
	}

	/** The client list's row of this name. */
	static View row(Activity home, String name) {
		LinearLayout list = (LinearLayout) home.findViewById(R.id.clients_content);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.client_name))) {
				return row;
			}
		}
		return null;
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A short tap on a client row, as OnClientOpenClick reads it; the card it opens. */
	static Client open(Home home, String name) {
		View content = row(home, name).findViewById(R.id.client_item_content);
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		return Host.next(home);
	}

	@Test
	public void openACardFromItsRow() {
		Home home = Host.home();
		Client card = open(home, "Acme Office");
		assertEquals(11, card.clientId);
		assertEquals("Acme Office", card.getSupportActionBar().getTitle());
		assertEquals("5252000011", text(card.getWindow().getDecorView(), R.id.client_nip_pesel));
		assertEquals("Prosta 1, Warszawa", text(card.getWindow().getDecorView(), R.id.client_address_value));
		assertEquals("2", text(card.getWindow().getDecorView(), R.id.client_all_tickets));
		ViewGroup contacts = (ViewGroup) card.findViewById(R.id.client_contacts);
		assertEquals(2, contacts.getChildCount());
		assertTrue(((TextView) contacts.getChildAt(0)).getText().toString().contains("office@acme.test"));
		ViewGroup persons = (ViewGroup) card.findViewById(R.id.client_contact_persons);
		assertTrue(((TextView) persons.getChildAt(0)).getText().toString().contains("Jan Kowalski"));
		assertNotNull(card.findViewById(R.id.client_image).getBackground());
	}
}
