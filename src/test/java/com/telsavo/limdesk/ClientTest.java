/*
 * Drives the client screens from Home against a LimdeskServer obtained from Host.begin before
 * every test, then checks both the views and the server's stored data through snapshot. The
 * helpers find views by walking the window tree, read rows of the client list by name, and
 * simulate taps and pulls with raw MotionEvents. Host.settle is called after each action that
 * sends a request, before any assertion on its outcome. Host.next is used to get the screen an
 * action opened.
 */
package com.telsavo.limdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshLimdeskScrollView;
import com.telsavo.limdesk.activities.AddClient;
import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.activities.EditClient;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.User;
import com.telsavo.limdesk.classes.ClientContact;
import com.telsavo.limdesk.database.ClientsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import limdeskserver.LimdeskServer;

/** The client jobs of the Clients issue, run from Home against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	LimdeskServer server;

	@Before
	public void start() throws Exception {
		// Each test gets the server from a fresh Host.begin call, so data changed in one test is
		// not expected in the next.
		server = Host.begin();
	}

	// ---- helpers ----

	static List<View> find(View root, Predicate<View> match) {
		// Pre-order walk: the root is tested before its children, so matches come back in
		// view-tree order and nested matches are all kept.
		List<View> found = new ArrayList<>();
		if (match.test(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), match));
			}
		}
		return found;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	static String text(View in, int id) {
		// Throws a NullPointerException when the id is not in this subtree and a
		// ClassCastException when the view is not a TextView.
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The names in the client list, top to bottom. */
	static List<String> names(Activity home) {
		LinearLayout list = (LinearLayout) home.findViewById(R.id.clients_content);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child of clients_content is taken to be a client row with a client_name view.
			names.add(text(list.getChildAt(i), R.id.client_name));
		}
		return names;
	}

	static View row(Activity home, String name) {
		LinearLayout list = (LinearLayout) home.findViewById(R.id.clients_content);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.client_name))) {
				return list.getChildAt(i);
			}
		}
		// A null result lets tests assert that a row is gone.
		return null;
	}

	/** A short tap on a client row, as OnClientOpenClick reads it; the card it opens. */
	static Client open(Home home, String name) {
		// Down and up with the same timestamp and no move form a tap, not a long press. Fails with
		// a NullPointerException when no row has the name.
		View content = row(home, name).findViewById(R.id.client_item_content);
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		return Host.next(home);
	}

	/** The links in the texts of the board's entries that read this. */
	static List<View> links(Activity home, String text) {
		List<View> links = new ArrayList<>();
		// Links are searched only inside flow_layout views, the containers of the board entry
		// texts.
		for (View entry : find(root(home), v -> v.getId() == R.id.flow_layout)) {
			// A link is a TextView with a click listener whose trimmed text equals the name, so
			// spaces around it in the entry are ignored.
			links.addAll(find(entry, v -> v instanceof TextView && v.hasOnClickListeners()
					&& ((TextView) v).getText().toString().trim().equals(text)));
		}
		return links;
	}

	/** The edit fields of the client forms whose label reads this. */
	static List<EditText> fields(Activity form, String label) {
		List<EditText> fields = new ArrayList<>();
		for (View key : find(root(form), v -> v.getId() == R.id.client_category_item_key
				&& ((TextView) v).getText().toString().equals(label))) {
			// Each form field is a label at child 0 and its EditText at child 1 of the same
			// parent; the cast fails if that layout changes.
			fields.add((EditText) ((ViewGroup) key.getParent()).getChildAt(1));
		}
		return fields;
	}

	static JsonObject serverClient(LimdeskServer server, String name) {
		// Looks the client up by exact name in the account of Host.EMAIL; returns null when none
		// matches.
		for (JsonElement c : server.snapshot(Host.EMAIL).getAsJsonArray("clients")) {
			if (c.getAsJsonObject().get("name").getAsString().equals(name)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	static List<String> contactValues(JsonObject client) {
		List<String> values = new ArrayList<>();
		for (JsonElement c : client.getAsJsonArray("contacts")) {
			// Contact values come back in the order the server stores them.
			values.add(c.getAsJsonObject().get("value").getAsString());
		}
		return values;
	}

	static int shown(Activity activity) {
		// The child count of activity_notifi is read as the number of popups shown.
		return ((ViewGroup) activity.findViewById(R.id.activity_notifi)).getChildCount();
	}

	/** A finger pulling the client list down from its top and letting go. */
	static void pullDown(Activity home) {
		View list = home.findViewById(R.id.pull_to_refresh_scrollview_clients);
		long t = SystemClock.uptimeMillis();
		// Y goes 10, 40, 60, 900: the small moves start the drag, the long one takes the finger
		// far down, and the up at 900 releases it there.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
		}
		// Lets the refresh that the release started finish before the caller checks the list.
		Host.settle();
	}

	// ---- the jobs ----

	@Test
	@Config(qualifiers = "w200dp-h250dp-port")
	public void browseClientsPageByPage() {
		// Two clients per page, so the third client shows only after scrolling.
		server.setPageSize(2);
		Home home = Host.home();
		// Starred first, then by name; the rest comes when the list is scrolled to its end.
		assertEquals(List.of("Acme Office", "Bistro Smak"), names(home));
		View acme = row(home, "Acme Office");
		// The ticket count shown in the row.
		assertEquals("2", text(acme, R.id.client_all_tickets));
		// The star drawable is identified by the resource it was created from.
		assertEquals(R.drawable.ticket_star_small, shadowOf(((android.widget.ImageView) acme.findViewById(R.id.client_star)).getDrawable()).getCreatedFromResId());
		// Full alpha marks the VIP icon as on.
		assertEquals(1f, acme.findViewById(R.id.client_item_vip).getAlpha(), 0f);
		assertTrue(acme.findViewById(R.id.client_image).getBackground() instanceof BitmapDrawable);

		ScrollView scroll = ((PullToRefreshLimdeskScrollView) home.findViewById(R.id.pull_to_refresh_scrollview_clients)).getRefreshableView();
		// Scrolling to the end loads the next page and appends it.
		scroll.scrollTo(0, 10000);
		Host.settle();
		assertEquals(List.of("Acme Office", "Bistro Smak", "Zenon Wisniewski"), names(home));

		// Back at the top a second later, when the loading popup has slid away, pulling down
		// starts again at page 1.
		scroll.scrollTo(0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pullDown(home);
		assertEquals(List.of("Acme Office", "Bistro Smak"), names(home));

		// Avatars too large for one cursor window together: the stored list is still read whole.
		ClientsDatabase clientsDB = new ClientsDatabase(home);
		List<com.telsavo.limdesk.classes.Client> stored = clientsDB.getAllClients();
		for (com.telsavo.limdesk.classes.Client client : stored) {
			clientsDB.addClientAvatar(client, new byte[1024 * 1024]);
		}
		// The count matches the count before the avatars were stored, so no row was lost while
		// reading them.
		assertEquals(stored.size(), clientsDB.getAllClients().size());
		// A refresh drops every client stored only from the list, however large their avatars.
		for (int id = 97; id <= 99; id++) {
			// Ids 97 to 99 are not on the server and are stored as list clients, each with its own
			// 1 MiB avatar.
			clientsDB.addClient(new com.telsavo.limdesk.classes.Client(id, "null", null, "Ghost " + id, "", "", "", "", false,
					0, 0, 0, false, new ArrayList<ClientContact>(), new ArrayList<>(), new ArrayList<>(), false), ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
			clientsDB.addClientAvatar(clientsDB.getClientById(id), new byte[1024 * 1024]);
		}
		// Drops only the rows stored from the list; id 99 must be gone despite its avatar.
		clientsDB.dropAllClientsFrom(ClientsDatabase.ADD_CLIENT_FROM_CLIENTS);
		assertNull(clientsDB.getClientById(99));
		clientsDB.close();
	}

	@Test
	public void openACardFromItsRowAndFromTheBoard() {
		Home home = Host.home();
		Client card = open(home, "Acme Office");
		assertEquals(11, card.clientId);
		assertEquals("Acme Office", card.getSupportActionBar().getTitle());
		assertEquals("5252000011", text(root(card), R.id.client_nip_pesel));
		assertEquals("Prosta 1, Warszawa", text(root(card), R.id.client_address_value));
		assertEquals("Key account", text(root(card), R.id.client_notes));
		assertEquals("2", text(root(card), R.id.client_all_tickets));
		ViewGroup contacts = (ViewGroup) card.findViewById(R.id.client_contacts);
		// Two contacts, with the e-mail first.
		assertEquals(2, contacts.getChildCount());
		assertTrue(((TextView) contacts.getChildAt(0)).getText().toString().contains("office@acme.test"));
		ViewGroup persons = (ViewGroup) card.findViewById(R.id.client_contact_persons);
		assertTrue(((TextView) persons.getChildAt(0)).getText().toString().contains("Jan Kowalski"));
		assertTrue(card.findViewById(R.id.client_image).getBackground() instanceof BitmapDrawable);

		// The board entry "Bistro Smak reported a new ticket #1002."
		links(home, "Bistro Smak").get(0).performClick();
		// The card opened from the board link belongs to the other client and carries that
		// client's id.
		Client fromBoard = Host.next(home);
		assertEquals(12, fromBoard.clientId);
		assertEquals("Bistro Smak", text(root(fromBoard), R.id.client_name));
	}

	@Test
	public void addAClientAndATakenName() {
		Home home = Host.home();
		shadowOf(home).clickMenuItem(R.id.add_item);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The add menu opens a list dialog; item 2 opens the client form.
		shadowOf(menu.getListView()).performItemClick(2);
		AddClient form = Host.next(home);

		((EditText) form.findViewById(R.id.client_name_edit)).setText("Acme Office");
		shadowOf(form).clickMenuItem(R.id.check_ok);
		Host.settle();
		// A name the server already holds keeps the form open and puts the error on the name
		// field.
		assertEquals(form.getString(R.string.add_client_name_exist), ((EditText) form.findViewById(R.id.client_name_edit)).getError().toString());

		((EditText) form.findViewById(R.id.client_name_edit)).setText("Nowa Firma");
		fields(form, form.getString(R.string.client_phone1)).get(0).setText("+48 500 600 700");
		fields(form, form.getString(R.string.client_email)).get(0).setText("biuro@nowa.test");
		shadowOf(form).clickMenuItem(R.id.check_ok);
		Host.settle();
		JsonObject stored = serverClient(server, "Nowa Firma");
		// The stored contacts list the e-mail before the phone, whatever order the fields were
		// filled in.
		assertEquals(List.of("biuro@nowa.test", "+48 500 600 700"), contactValues(stored));
		// The form sets result code 200 and then opens the new client's card, whose id must match
		// the stored one.
		assertEquals(200, shadowOf(form).getResultCode());
		Client card = Host.next(form);
		assertEquals(stored.get("id").getAsInt(), card.clientId);
		assertEquals("Nowa Firma", text(root(card), R.id.client_name));
	}

	@Test
	public void editAClient() {
		Home home = Host.home();
		Client card = open(home, "Acme Office");
		shadowOf(card).clickMenuItem(R.id.edit_client);
		// Peeks without consuming, so Host.next can still take the started form.
		ShadowActivity.IntentForResult request = shadowOf(card).peekNextStartedActivityForResult();
		assertEquals(Helpers.FOR_RESULT_UPDATE_CLIENT, request.requestCode);
		EditClient form = Host.next(card);

		((EditText) form.findViewById(R.id.client_name_edit)).setText("Acme Group");
		// Remove the e-mail row, then add a phone and an e-mail row through the spinner.
		View mailRow = (View) fields(form, form.getString(R.string.client_email)).get(0).getParent();
		mailRow.findViewById(R.id.client_edit_item_remove).performClick();
		NoDefaultSpinner spinner = (NoDefaultSpinner) form.findViewById(R.id.add_client_contact);
		// Spinner item 2 adds an e-mail row and item 1 a phone row; each selection is settled
		// before the next.
		spinner.setSelection(2);
		Host.settle();
		spinner.setSelection(1);
		Host.settle();
		// get(1) is the added phone; get(0) is the phone the client already had.
		fields(form, form.getString(R.string.client_phone1)).get(1).setText("+48 700 800 900");
		fields(form, form.getString(R.string.client_email)).get(0).setText("group@acme.test");
		shadowOf(form).clickMenuItem(R.id.check_ok);
		Host.settle();

		// After the e-mail removal, the server holds both phones in entry order and then the new
		// e-mail.
		assertEquals(List.of("+48 600 100 200", "+48 700 800 900", "group@acme.test"), contactValues(serverClient(server, "Acme Group")));
		assertTrue(form.isFinishing());
		// Robolectric does not deliver the result by itself, so the form's result is passed to the
		// card here.
		shadowOf(card).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Host.settle();
		assertEquals("Acme Group", card.getSupportActionBar().getTitle());
		assertEquals("Acme Group", text(root(card), R.id.client_name));
		assertEquals(3, ((ViewGroup) card.findViewById(R.id.client_contacts)).getChildCount());
		// The Home list row carries the new name too.
		assertNotNull(row(home, "Acme Group"));
	}

	@Test
	public void removeAClient() {
		Home home = Host.home();
		// Before removal the board has exactly one link to this client.
		assertEquals(1, links(home, "Zenon Wisniewski").size());
		Client card = open(home, "Zenon Wisniewski");
		shadowOf(card).clickMenuItem(R.id.remove_client);
		Host.settle();
		// The server keeps the client and marks it removed.
		assertTrue(serverClient(server, "Zenon Wisniewski").get("removed").getAsBoolean());
		assertTrue(card.isFinishing());
		assertNull(row(home, "Zenon Wisniewski"));
		// The board entry "New client: Zenon Wisniewski" no longer links to the card.
		assertTrue(links(home, "Zenon Wisniewski").isEmpty());
	}

	@Test
	public void starAndVipAClientAndAFailedUpdate() {
		Home home = Host.home();
		View bistro = row(home, "Bistro Smak");
		// Each tap sends an update, and settle lets it finish before the next tap.
		bistro.findViewById(R.id.client_star).performClick();
		Host.settle();
		bistro.findViewById(R.id.client_item_vip).performClick();
		Host.settle();
		JsonObject stored = serverClient(server, "Bistro Smak");
		assertEquals(1, stored.getAsJsonArray("stars").size());
		assertTrue(stored.get("vip").getAsBoolean());
		assertEquals(R.drawable.ticket_star_small, shadowOf(((android.widget.ImageView) bistro.findViewById(R.id.client_star)).getDrawable()).getCreatedFromResId());
		assertEquals(1f, bistro.findViewById(R.id.client_item_vip).getAlpha(), 0f);
		// No popup appears when both updates succeed.
		assertEquals(0, shown(home));

		// A client the server does not know (stored from a ticket): the update fails and says so.
		ClientsDatabase clientsDB = new ClientsDatabase(home);
		// Id 99 is stored as coming from tickets, and the pull-down reload shows it in the list.
		clientsDB.addClient(new com.telsavo.limdesk.classes.Client(99, "null", null, "Ghost Ltd", "", "", "", "", false,
				0, 0, 0, false, new ArrayList<ClientContact>(), new ArrayList<>(), new ArrayList<>(), false), ClientsDatabase.ADD_CLIENT_FROM_TICKETS);
		clientsDB.close();
		pullDown(home);
		row(home, "Ghost Ltd").findViewById(R.id.client_star).performClick();
		Host.settle();
		// One popup reports the failed star update.
		assertEquals(1, shown(home));
	}

	@Test
	public void callAndMailAClient() {
		Home home = Host.home();
		Client card = open(home, "Acme Office");
		card.findViewById(R.id.client_call).performClick();
		ListView phones = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_client_select_phone_listview);
		// The first item of the phone dialog is dialled with ACTION_CALL.
		shadowOf(phones).performItemClick(0);
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+48 600 100 200", call.getData().toString());

		card.findViewById(R.id.client_mail).performClick();
		ListView mails = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_client_select_mail_listview);
		shadowOf(mails).performItemClick(0);
		// The mail intent comes wrapped in a chooser; the ACTION_SEND inside carries the address.
		Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("office@acme.test", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Neither the call nor the mail shows a popup.
		assertEquals(0, shown(card));

		// Zenon has an e-mail address but no phone: the call says so.
		card.onBackPressed();
		Client zenon = open(home, "Zenon Wisniewski");
		zenon.findViewById(R.id.client_call).performClick();
		Host.settle();
		// With no phone, nothing is started and one popup appears instead.
		assertNull(shadowOf(zenon).getNextStartedActivity());
		assertEquals(1, shown(zenon));
	}

	@Test
	public void viewAnAgentFromTheBoard() {
		Home home = Host.home();
		// An agent's name on a board entry is a board_client_name view; the first match is tapped.
		find(root(home), v -> v.getId() == R.id.board_client_name
				&& ((TextView) v).getText().toString().equals("Anna Nowak")).get(0).performClick();
		User agent = Host.next(home);
		assertEquals("Anna Nowak", text(root(agent), R.id.activity_user_name));
		assertEquals("Anna Nowak", agent.getSupportActionBar().getTitle());
		// The agent screen stays open after it loads.
		assertFalse(agent.isFinishing());
	}
}
