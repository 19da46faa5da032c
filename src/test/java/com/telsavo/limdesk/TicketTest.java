/*
 * Robolectric tests of ticket work from Home's tickets tab: listing and paging, pull to refresh,
 * opening, answering, pasting templates, closing, starring, delegating, adding and calling. Each
 * test takes Home from Host.home() and drives it with touch events, clicks and the latest dialog.
 * It then checks the screen, flattened to text by texts(), and the server's JSON snapshot, where
 * tickets are found by server id; #1001 is id 41 and #1002 is id 42. pick and click drain the main
 * looper after each step, so the next dialog exists before the next call reads it.
 */
package com.telsavo.limdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshLimdeskScrollView;
import com.loopj.android.http.RequestParams;
import com.telsavo.limdesk.activities.AddTicket;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.activities.Ticket;
import com.telsavo.limdesk.activities.TicketConversation;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import limdeskserver.LimdeskServer;

/** The ticket jobs, each run from Home's tickets tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	/**
	 * The server from Host.begin(), set before every test and read through snapshot(Host.EMAIL),
	 * setPageSize and reset.
	 */
	private LimdeskServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.begin();
		// The tour is turned off with a synchronous commit before any test builds Home, so no tour
		// covers the tabs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Settings.LIM_TOUR, false).commit();
	}

	private static Home home() {
		Home home = Host.home();
		assertNotNull(home);
		return home;
	}

	/** The visible texts under a view, in order, each followed by "|". */
	private static String texts(View v) {
		// Walks the tree depth first and drops a whole subtree whose root is not VISIBLE, even if
		// its children are. EditText and Button count as TextView here. For example, a row showing
		// "#1002" and "New" yields "#1002|New|".
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static LinearLayout list(Activity home) {
		return (LinearLayout) home.findViewById(R.id.tickets_content);
	}

	/**
	 * The ticket_id texts of the rows, in list order, run together, for example "#1003#1002".
	 */
	private static String numbers(Activity home) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(home).getChildCount(); i++)
			sb.append(((TextView) list(home).getChildAt(i).findViewById(R.id.ticket_id)).getText());
		return sb.toString();
	}

	/**
	 * Matches the row's "#number" text exactly; returns null when that ticket is not listed.
	 */
	private static View row(Activity home, int number) {
		for (int i = 0; i < list(home).getChildCount(); i++) {
			View row = list(home).getChildAt(i);
			if (((TextView) row.findViewById(R.id.ticket_id)).getText().toString().equals("#" + number)) return row;
		}
		return null;
	}

	private static String badge(Activity home) {
		// Reads the tab_counter inside the view with id 998856.
		return ((TextView) home.findViewById(998856).findViewById(R.id.tab_counter)).getText().toString();
	}

	/** A short tap on a ticket row opens the ticket screen. */
	private static Ticket open(Home home, int number) {
		// A DOWN and an UP at the same time and place make a short tap, never a long press, which
		// is what opens the ticket.
		View layout = row(home, number).findViewById(R.id.ticket_item_layout);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		Ticket ticket = Host.next(home);
		assertNotNull(ticket);
		return ticket;
	}

	/** Back from the ticket screen, its result handed to Home as the system would. */
	private static void back(Home home, Ticket ticket) {
		// Skips the back press when the screen is already finishing, as it is after a close.
		if (!ticket.isFinishing()) ticket.onBackPressed();
		// Robolectric does not deliver results by itself. The ticket's own intent serves as the
		// request, together with the result code it set.
		shadowOf(home).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), null);
		Host.settle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A tap on a row of a dialog's list. */
	private static void pick(ListView lv, int position) {
		// Child views are indexed from the first visible row. A row that is not laid out is built
		// from the adapter so that it can still be clicked.
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		if (v == null) v = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(v, position, lv.getAdapter().getItemId(position));
		Host.settle();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		Host.settle();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/**
	 * A linear scan by server id, not by the "#" number; returns null when the id is absent.
	 */
	private JsonObject serverTicket(int id) {
		for (com.google.gson.JsonElement t : server.snapshot(Host.EMAIL).getAsJsonArray("tickets"))
			if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
		return null;
	}

	private JsonObject lastAnswer(int ticketId) {
		// The last element is the newest answer; an empty answers array would make this throw.
		JsonArray answers = serverTicket(ticketId).getAsJsonArray("answers");
		return answers.get(answers.size() - 1).getAsJsonObject();
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(PullToRefreshLimdeskScrollView ptr) {
		// The list must start at its top, or the pull scrolls the content instead of refreshing
		// it.
		ptr.getRefreshableView().scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and moves in 50 px steps to y 1010, a 1000 px pull, before
		// it lifts.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 1010; y += 50)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1010, 0));
		Host.settle();
	}

	private static int starRes(View row) {
		// The resource id the star drawable was created from, so starred and unstarred rows can be
		// told apart.
		return shadowOf(((ImageView) row.findViewById(R.id.ticket_star)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPageWhoseTicketsHaveNoClientIsReported() {
		Host.signIn();
		// Adds a fifth ticket through the API, with a title and content but no client.
		RequestParams params = new RequestParams();
		params.put("title", "Printer jammed");
		params.put("content", "Paper stuck in tray 2.");
		LimdeskAPI.addTicket(RuntimeEnvironment.getApplication(), new Handler(), params);
		// The result of the wait is ignored; the later assertions fail if the ticket never
		// arrives.
		Host.until(() -> server.snapshot(Host.EMAIL).getAsJsonArray("tickets").size() == 5, 10000);
		// Starred #1003, unread #1002, then the new ticket alone on page 3, with no client listed.
		server.setPageSize(1);
		final ArrayList<Integer> heard = new ArrayList<>();
		// The handler records every message's what. Page 3 with a page size of 1 holds only the
		// new ticket.
		LimdeskAPI.getAllTickets(RuntimeEnvironment.getApplication(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		}, 3);
		Host.until(() -> !heard.isEmpty(), 10000);
		Host.settle();
		// Exactly one message comes back, with what 111, and the stored tickets hold the new one.
		assertEquals("[111]", heard.toString());
		assertEquals("Printer jammed", new TicketsDatabase(RuntimeEnvironment.getApplication()).getAllTickets().get(0).getTitle());
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void browseTicketsPullDownAndLoadTheNextPage() {
		// Set before Home loads, so the first page holds two tickets.
		server.setPageSize(2);
		Home home = home();
		// Open tickets only, starred first, then unread; the closed #1000 is not listed.
		assertEquals("#1003#1002", numbers(home));
		// The counter shows 1 while #1002 is unread and drops to 0 once that ticket is opened.
		assertEquals("1", badge(home));
		View starred = row(home, 1003), unread = row(home, 1002);
		assertEquals(R.drawable.ticket_star_small, starRes(starred));
		assertEquals(R.drawable.ticket_star_empty_small, starRes(unread));
		assertTrue(texts(starred).contains("Acme Office |reported|Access to the panel|"));
		assertEquals("2", ((TextView) starred.findViewById(R.id.ticket_answer_count)).getText().toString());
		assertTrue(texts(unread).startsWith("#1002|New|Bistro Smak"));
		assertFalse(texts(unread).contains("answers"));

		// The end of the list fetches page 2, appended below.
		PullToRefreshLimdeskScrollView ptr = (PullToRefreshLimdeskScrollView) home.findViewById(R.id.pull_to_refresh_scrollview_tickets);
		// Scrolling past the end of the list loads page 2; the short h400dp screen gives the list
		// room to scroll.
		ptr.getRefreshableView().scrollTo(0, 100000);
		Host.until(() -> list(home).getChildCount() == 3, 10000);
		assertEquals("#1003#1002#1001", numbers(home));

		// Pulling down starts again from page 1.
		pullDown(ptr);
		// The pull reloads page 1 and replaces the three rows instead of adding to them.
		Host.until(() -> list(home).getChildCount() == 2, 10000);
		assertEquals("#1003#1002", numbers(home));
	}

	@Test
	public void openingAnUnreadTicketShowsBothPagesAndMarksItRead() {
		Home home = home();
		assertEquals("1", badge(home));
		Ticket ticket = open(home, 1002);
		assertEquals("#1002", ticket.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) ticket.findViewById(R.id.ticket_pager);
		// One page for the conversation and one for the information.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(texts(ticket.findViewById(R.id.ticket_conversation_content))
				.contains("Bistro Smak|Please correct the address on the last invoice.|"));
		String info = texts(ticket.findViewById(R.id.ticket_information_content));
		assertTrue(info, info.contains("Title|Invoice correction|Client|Bistro Smak|"));
		assertTrue(info, info.contains("Assigned to|Anna Nowak, Marek Lis|Reported by|Phone|"));

		// Opening the ticket clears the unread flag on the server.
		assertFalse(serverTicket(42).get("unreaded").getAsBoolean());
		assertEquals("0", badge(home));
		// The result reaches Home, whose list is rebuilt from the stored tickets.
		TextView time = (TextView) row(home, 1002).findViewById(R.id.tickets_post_time);
		back(home, ticket);
		assertFalse(texts(row(home, 1002)).contains("New"));
		// The dropped row's time is refreshed no more.
		time.setText("");
		// Two hours of idle time would rewrite the time of any row still being refreshed; the
		// empty text stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals("", time.getText().toString());
	}

	/** Sends the typed answer: the delegation step is skipped, then the given type is picked. */
	private static void send(Ticket ticket, int type) {
		// The first dialog is the delegation step, and its negative button skips it; the second
		// dialog is the answer type list.
		ticket.findViewById(R.id.add_entry_conversation).performClick();
		Host.settle();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		pick((ListView) dialog().findViewById(R.id.alert_ticket_response_type_listview), type);
	}

	@Test
	public void answerATicketPubliclyAndPrivately() {
		Home home = home();
		Ticket ticket = open(home, 1001);
		EditText post = field(ticket, R.id.ticket_conversation_content_post_content);

		// An empty answer is refused on the spot.
		post.setText("");
		// The post is checked before any dialog opens: the field gets an error and the server
		// still holds 2 answers.
		ticket.findViewById(R.id.add_entry_conversation).performClick();
		Host.settle();
		assertNotNull(post.getError());
		assertEquals(2, serverTicket(41).getAsJsonArray("answers").size());

		post.setText("The toner was empty, it is replaced now.");
		send(ticket, TicketConversation.RESPONSE_PUBLIC);
		assertEquals("The toner was empty, it is replaced now.", lastAnswer(41).get("content").getAsString());
		assertFalse(lastAnswer(41).get("private").getAsBoolean());
		// The field is cleared after a successful send.
		assertEquals("", post.getText().toString());
		assertTrue(texts(ticket.findViewById(R.id.ticket_conversation_content))
				.contains("Anna Nowak|The toner was empty, it is replaced now.|"));
		// The row's answer count follows.
		assertEquals("3", ((TextView) row(home, 1001).findViewById(R.id.ticket_answer_count)).getText().toString());

		post.setText("Internal: order more toner.");
		send(ticket, TicketConversation.RESPONSE_PRIVATE);
		assertTrue(lastAnswer(41).get("private").getAsBoolean());
		assertEquals("4", ((TextView) row(home, 1001).findViewById(R.id.ticket_answer_count)).getText().toString());

		// Marek ticked on the delegation step delegates that answer only; a later Skip delegates none.
		post.setText("Marek, please check the drum.");
		ticket.findViewById(R.id.add_entry_conversation).performClick();
		Host.settle();
		// Row 0 of the delegation list is the other agent. Ticking it and confirming makes the
		// answer seconded to users 1 and 2.
		pick((ListView) dialog().findViewById(R.id.ticket_conversation_delegate_listview), 0);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		pick((ListView) dialog().findViewById(R.id.alert_ticket_response_type_listview), TicketConversation.RESPONSE_PRIVATE);
		assertEquals("[1,2]", lastAnswer(41).get("seconded").toString());
		post.setText("Drum ordered.");
		send(ticket, TicketConversation.RESPONSE_PUBLIC);
		assertEquals("Drum ordered.", lastAnswer(41).get("content").getAsString());
		// The next answer, whose delegation step is skipped, is seconded to no one, so the choice
		// is not carried over.
		assertEquals("[]", lastAnswer(41).get("seconded").toString());
	}

	@Test
	public void theKeyboardHidesTheActionBarWhileItIsUp() {
		Ticket ticket = open(home(), 1001);
		// The keyboard shrinks the window's content (adjustResize).
		View content = ticket.findViewById(android.R.id.content);
		// A bottom padding of two thirds of the content height stands for the raised keyboard.
		content.setPadding(0, 0, 0, content.getHeight() * 2 / 3);
		Host.settle();
		assertFalse(ticket.getSupportActionBar().isShowing());
		assertFalse(ticket.findViewById(R.id.ticket_pager).isFocusable());
		content.setPadding(0, 0, 0, 0);
		Host.settle();
		// Removing the padding shows the action bar again.
		assertTrue(ticket.getSupportActionBar().isShowing());
	}

	@Test
	public void pasteAResponseTemplate() {
		Ticket ticket = open(home(), 1001);
		EditText post = field(ticket, R.id.ticket_conversation_content_post_content);
		post.setText("draft");
		ticket.findViewById(R.id.ticket_conversation_configure).performClick();
		Host.settle();
		// Row 0 of the configure list opens the template list.
		pick((ListView) dialog().findViewById(R.id.ticket_conversation_configure_listview), 0);
		ListView templates = (ListView) dialog().findViewById(R.id.alert_ticket_paste_template_listview);
		assertEquals("Greeting", texts(templates.getAdapter().getView(0, null, templates)).replace("|", ""));
		pick(templates, 0);
		// The text equals the template alone, so the draft "draft" is replaced, not appended to.
		assertEquals("Hello, thank you for contacting us. We are looking into it.", post.getText().toString());
	}

	/** Picks a close action on the information page; the reason dialog opens. */
	private static AlertDialog close(Ticket ticket, int action) {
		((ViewPager) ticket.findViewById(R.id.ticket_pager)).setCurrentItem(1);
		((Spinner) ticket.findViewById(R.id.close_ticket_spinner)).setSelection(action + 1);
		// The spinner position is the action plus one, so action 0 selects position 1.
		Host.settle();
		return dialog();
	}

	@Test
	public void closeATicketWithAReason() {
		Home home = home();
		Ticket ticket = open(home, 1001);
		// Action 1 is the close that leaves the ticket in state 2.
		AlertDialog why = close(ticket, 1);
		// A missing reason is refused and nothing is sent.
		click(why, AlertDialog.BUTTON_POSITIVE);
		// The dialog stays open while the reason is missing.
		assertTrue(why.isShowing());
		assertNotNull(((EditText) why.findViewById(R.id.ticketCloseReason)).getError());
		assertEquals(0, serverTicket(41).get("state").getAsInt());

		((EditText) why.findViewById(R.id.ticketCloseReason)).setText("Duplicate of #1003");
		click(why, AlertDialog.BUTTON_POSITIVE);
		Host.until(ticket::isFinishing, 10000);
		assertTrue(ticket.isFinishing());
		// The ticket is closed on the server, and the reason is stored as its last answer.
		assertEquals(2, serverTicket(41).get("state").getAsInt());
		assertEquals("Duplicate of #1003", lastAnswer(41).get("content").getAsString());
		// The ticket leaves the open list.
		back(home, ticket);
		// Once Home gets the result, the closed #1001 leaves the open list.
		assertEquals("#1003#1002", numbers(home));
	}

	@Test
	public void aFailedCloseShowsThePopup() {
		Ticket ticket = open(home(), 1001);
		AlertDialog why = close(ticket, 0);
		// Blank text passes the screen's check but the server refuses it.
		((EditText) why.findViewById(R.id.ticketCloseReason)).setText(" ");
		// Action 0 with a blank reason: the server refuses it.
		click(why, AlertDialog.BUTTON_POSITIVE);
		ViewGroup errors = (ViewGroup) ticket.findViewById(R.id.activity_notifi);
		Host.until(() -> errors.getChildCount() > 0, 10000);
		// The refusal shows exactly one popup in activity_notifi, and the ticket stays open in
		// state 0.
		assertEquals(1, errors.getChildCount());
		assertFalse(ticket.isFinishing());
		assertEquals(0, serverTicket(41).get("state").getAsInt());
	}

	@Test
	public void starAndUnstarATicketFromItsRow() {
		Home home = home();
		View star = row(home, 1001).findViewById(R.id.ticket_star);
		star.performClick();
		Host.settle();
		// Each click sends the change: one star is stored, then none, and the row's drawable
		// follows each time.
		assertEquals(1, serverTicket(41).getAsJsonArray("stars").size());
		assertEquals(R.drawable.ticket_star_small, starRes(row(home, 1001)));

		star.performClick();
		Host.settle();
		assertEquals(0, serverTicket(41).getAsJsonArray("stars").size());
		assertEquals(R.drawable.ticket_star_empty_small, starRes(row(home, 1001)));
	}

	@Test
	public void delegateATicketToTheOtherAgent() {
		Ticket ticket = open(home(), 1001);
		((ViewPager) ticket.findViewById(R.id.ticket_pager)).setCurrentItem(1);
		ticket.findViewById(R.id.delegate_ticket).performClick();
		Host.settle();
		AlertDialog agents = dialog();
		ListView users = (ListView) agents.findViewById(R.id.ticket_conversation_delegate_listview);
		// The signed-in agent is not offered.
		assertEquals(1, users.getAdapter().getCount());
		pick(users, 0);
		click(agents, AlertDialog.BUTTON_POSITIVE);
		AlertDialog why = dialog();
		((EditText) why.findViewById(R.id.ticketDelegateReason)).setText("Marek knows this printer.");
		click(why, AlertDialog.BUTTON_POSITIVE);
		// The delegation reason arrives as a third answer, and it is waited for before being read.
		Host.until(() -> serverTicket(41).getAsJsonArray("answers").size() == 3, 10000);
		assertEquals("Marek knows this printer.", lastAnswer(41).get("content").getAsString());
		// A substring check: the assigned users include id 2.
		assertTrue(serverTicket(41).getAsJsonArray("assignedUsers").toString().contains("2"));
	}

	/** Home's add menu, second item: the add-ticket form, loaded. */
	private static AddTicket addForm(Home home) {
		// The add menu opens a list dialog, and item 1 starts AddTicket.
		shadowOf(home).clickMenuItem(R.id.add_item);
		ListView items = dialog().getListView();
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		AddTicket add = Host.next(home);
		assertNotNull(add);
		return add;
	}

	@Test
	public void addATicketAndItOpens() {
		Home home = home();
		AddTicket add = addForm(home);
		field(add, R.id.ticket_add_title).setText("Broken chair");
		field(add, R.id.ticket_add_content).setText("The chair at desk 4 is broken.");
		add.findViewById(R.id.add_ticket_client).performClick();
		Host.settle();
		ListView clients = (ListView) dialog().findViewById(R.id.ticket_conversation_delegate_listview);
		// The client is chosen by its row text, because its position in the list is not fixed.
		for (int i = 0; i < clients.getAdapter().getCount(); i++)
			if (texts(clients.getAdapter().getView(i, null, clients)).contains("Acme Office")) {
				pick(clients, i);
				break;
			}
		// Marek, the one row the filter leaves, is ticked beside me, and the phone reported it.
		add.findViewById(R.id.add_ticket_assignt_to).performClick();
		Host.settle();
		((EditText) dialog().findViewById(R.id.add_ticket_filter_client)).setText("Marek");
		Host.settle();
		pick((ListView) dialog().findViewById(R.id.ticket_conversation_delegate_listview), 0);
		// The negative button closes the assignee dialog but keeps the tick, so the ticket is
		// assigned to users 1 and 2.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		((Spinner) add.findViewById(R.id.add_ticket_from)).setSelection(3);
		Host.settle();
		shadowOf(add).clickMenuItem(R.id.ticket_add_check);
		Host.until(add::isFinishing, 10000);
		// The form finishes with result code 200 and starts the new ticket's screen.
		assertEquals(200, shadowOf(add).getResultCode());

		Ticket ticket = Host.next(add);
		assertEquals("#1004", ticket.getSupportActionBar().getTitle());
		assertTrue(texts(ticket.findViewById(R.id.ticket_information_content)).contains("Broken chair|Client|Acme Office|"));
		// Ticket.ticket holds the ticket just opened, and its id is the key for the server lookup.
		assertEquals("The chair at desk 4 is broken.", lastAnswer(Ticket.ticket.getId()).get("content").getAsString());
		JsonObject first = serverTicket(Ticket.ticket.getId());
		assertEquals(11, first.get("client_id").getAsInt());
		assertEquals("[1,2]", first.get("assignedUsers").toString());
		assertEquals(3, first.get("reportedBy").getAsInt());
		// The ticket's client is stored again with its avatar.
		ClientsDatabase clientsDB = new ClientsDatabase(ticket);
		// After the add, the stored client has an avatar.
		assertNotNull(clientsDB.getClientById(11).getAvatar());
		clientsDB.close();

		// The next form starts from what its buttons show, not from the last ticket.
		AddTicket second = addForm(home);
		// Only the content is filled in on the second form.
		field(second, R.id.ticket_add_content).setText("The lamp flickers.");
		shadowOf(second).clickMenuItem(R.id.ticket_add_check);
		Host.until(second::isFinishing, 10000);
		assertNotNull(Host.next(second));
		JsonObject next = serverTicket(Ticket.ticket.getId());
		// The defaults are no client, only user 1 assigned and reportedBy 1; nothing is copied
		// from the first form.
		assertTrue(next.get("client_id").isJsonNull());
		assertEquals("[1]", next.get("assignedUsers").toString());
		assertEquals(1, next.get("reportedBy").getAsInt());
	}

	@Test
	public void anEmptyNewTicketMarksItsText() {
		AddTicket add = addForm(home());
		int before = server.snapshot(Host.EMAIL).getAsJsonArray("tickets").size();
		shadowOf(add).clickMenuItem(R.id.ticket_add_check);
		Host.settle();
		// The empty content is marked and the form stays open.
		assertNotNull(field(add, R.id.ticket_add_content).getError());
		assertFalse(add.isFinishing());
		// The number of tickets on the server is unchanged, so nothing was sent.
		assertEquals(before, server.snapshot(Host.EMAIL).getAsJsonArray("tickets").size());
	}

	@Test
	public void callTheTicketsClient() {
		Ticket ticket = open(home(), 1001);
		((ViewPager) ticket.findViewById(R.id.ticket_pager)).setCurrentItem(1);
		// The information page dates the last answer, an hour after the ticket was created.
		String info = texts(ticket.findViewById(R.id.ticket_information_content));
		// Times are given relative to now: the ticket was created 3 hours ago, and its last answer
		// came an hour later.
		assertTrue(info, info.contains("Created|3 hours ago|Last answer|2 hours ago|"));
		View call = ticket.findViewById(R.id.client_call);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		Host.settle();
		// Picking the first number in the phone list starts the call.
		pick((ListView) dialog().findViewById(R.id.alert_client_select_phone_listview), 0);
		Intent intent = shadowOf(ticket).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		// The call is an ACTION_CALL intent whose tel: URI holds the number in its spaced,
		// international form.
		assertEquals("tel:+48 600 100 200", intent.getData().toString());
	}
}
