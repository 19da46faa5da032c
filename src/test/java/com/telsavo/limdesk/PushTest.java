/*
 * Drives the app's push handling end to end. Each test has another agent create or change data on
 * the server through signed HTTP form posts. It then broadcasts a receive intent with the JSON in
 * its "message" extra and checks the board, ticket and client lists, any open detail screen, the
 * local databases and posted notifications. Helpers find list rows by the id kept in a view's
 * content description, tap views with synthetic touch events and read notifications from
 * Robolectric's shadow. closeApp clears the screens' static active flags, so later pushes take the
 * closed-app path, where only notifications and storage can be checked.
 */
package com.telsavo.limdesk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.activities.Entry;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.activities.Ticket;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import limdeskserver.LimdeskServer;

/**
 * Each push action, delivered as the push service delivers it: the broadcast to the manifest's
 * receiver with the JSON in the "message" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Server object from Host.begin; the tests read a user's data from its snapshot and reload it
	 * from a different seed file with reset.
	 */
	LimdeskServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		server = Host.begin();
		app = RuntimeEnvironment.getApplication();
		// The tour preference is stored as false before any screen is built; commit, unlike apply,
		// writes it before returning.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.LIM_TOUR, false).commit();
	}

	/**
	 * Builds the intent with the push service's receive action and only the "message" extra, and
	 * sends it as an ordinary broadcast so the manifest's receiver gets it.
	 */
	void push(String json) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", json);
		app.sendBroadcast(intent);
		// Every test asserts straight after push returns, so the broadcast's work has to be
		// settled here first.
		Host.settle();
	}

	/** Another session (here the second agent) making data on the server with a signed form post. */
	static JsonObject as(String email, String password, String route, String form) throws Exception {
		// Logging in is an unsigned form post; its reply carries the public and private keys that
		// sign the next call.
		JsonObject keys = send("login", "username=" + email + "&password=" + password, null, null);
		String pub = keys.get("public").getAsString();
		Mac mac = Mac.getInstance("HmacMD5");
		// The HMAC-MD5 key is the private key's UTF-8 bytes.
		mac.init(new SecretKeySpec(keys.get("private").getAsString().getBytes(UTF_8), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		// The signed text is the public key, "/api/mobile/", the route and the raw form body
		// joined with no separators. The digest goes out as lowercase hex, two digits per byte, so
		// a byte of -1 prints as "ff".
		for (byte b : mac.doFinal((pub + "/api/mobile/" + route + form).getBytes(UTF_8))) hex.append(String.format("%02x", b));
		return send(route, form, pub, hex.toString());
	}

	/**
	 * Posts the form to the base URL from the limdesk.api system property plus the route. When pub
	 * is null no signing headers are sent, which is how the login call goes out.
	 */
	static JsonObject send(String route, String form, String pub, String hmac) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("limdesk.api") + route).openConnection();
		if (pub != null) {
			c.setRequestProperty("X-public", pub);
			c.setRequestProperty("X-hmac", hmac);
		}
		c.setDoOutput(true);
		// Writing a body after setDoOutput turns the request into a POST.
		c.getOutputStream().write(form.getBytes(UTF_8));
		// Reading the body completes the request. The reply must be a JSON object, and an error
		// status makes getInputStream throw, which fails the test.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
	}

	/**
	 * The other agent's signed call. Rows that this helper creates carry that agent's name as
	 * author.
	 */
	static JsonObject marek(String route, String form) throws Exception {
		return as("marek@helpdesk.test", "marek123", route, form);
	}

	/**
	 * Depth-first walk that appends each TextView's text (buttons included) followed by '|'. A row
	 * holding a name view "A" and a body "B" reads "A|B|", and assertions match whole texts by
	 * that separator.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	List<Notification> notifications() {
		// Every notification posted so far, read from the NotificationManager's shadow.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The app closed: no screen flags itself active (the flags are statics that outlive a test). */
	void closeApp() throws Exception {
		// Every activity in the manifest is looked up by reflection, and a public static boolean
		// field named active is set false on its class; the null receiver works because the field
		// is static.
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			try {
				Class.forName(a.name).getField("active").setBoolean(null, false);
			} catch (NoSuchFieldException e) {
				// a screen without the flag
			}
		}
		// Confirms that clearing the flags makes the app report itself as not running.
		assertFalse(Limdesk.limdeskIsRunning());
	}

	/** The child of a list whose inner view {@code inner} carries this id as its description. */
	static View row(View list, int listId, int inner, int id) {
		// Only direct children of the list container are searched. Inside each one the inner
		// view's content description is compared as a string, so a description of "41" matches id
		// 41; null means no row matched, which tests use to assert a removal.
		ViewGroup rows = (ViewGroup) list.findViewById(listId);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (String.valueOf(id).equals(String.valueOf(rows.getChildAt(i).findViewById(inner).getContentDescription()))) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	static int index(View row) {
		// Position among the parent's children, or -1 for a null row, so an index check also fails
		// when the row is missing.
		return row == null ? -1 : ((ViewGroup) row.getParent()).indexOfChild(row);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static void tap(View view) {
		// A down and an up at (1,1) with one timestamp go through the view's touch handling as a
		// click, rather than calling performClick directly.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	Ticket openTicket(Home home, int id) {
		// Taps the layout view of the ticket's row in the tickets list, then returns the screen
		// that Home started.
		tap(row(home.getWindow().getDecorView(), R.id.tickets_content, R.id.ticket_item_layout, id).findViewById(R.id.ticket_item_layout));
		return Host.next(home);
	}

	com.telsavo.limdesk.classes.Ticket stored(int id) {
		// Reads from the local database with a fresh helper that is closed after use. The tests
		// treat null as the ticket never having been stored.
		TicketsDatabase db = new TicketsDatabase(app);
		com.telsavo.limdesk.classes.Ticket ticket = db.getTicketById(id, true);
		db.close();
		return ticket;
	}

	int lastActivityId() {
		// Id of the last activity in the signed-in user's server snapshot, which is the one just
		// added by the other agent.
		List<JsonElement> all = server.snapshot(Host.EMAIL).getAsJsonArray("activities").asList();
		return all.get(all.size() - 1).getAsJsonObject().get("id").getAsInt();
	}

	@Test
	public void activityIsFetchedToTheTopOfTheBoardAndCountedFromAnotherTab() throws Exception {
		// A new activity lands at index 0 of the board. While the board tab is selected its
		// counter stays hidden; after switching navigation to item 1, the next push shows a
		// counter of "1".
		Home home = Host.home();
		View board = home.getWindow().getDecorView();
		// The tab's view is found by a fixed numeric id, and its counter view sits inside it.
		TextView badge = (TextView) home.findViewById(998855).findViewById(R.id.tab_counter);
		marek("activity/add", "content=Coffee machine fixed");
		push("{\"action\":\"activity\",\"id\":" + lastActivityId() + "}");
		assertEquals(0, index(row(board, R.id.board_content, R.id.activity_item, lastActivityId())));
		String shown = texts(row(board, R.id.board_content, R.id.activity_item, lastActivityId()));
		// The author's name must be the row's first text, and the content is matched with the
		// separators stripped.
		assertTrue(shown.startsWith("Marek Lis|") && shown.replace("|", "").contains("Coffee machine fixed"));
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		home.getSupportActionBar().setSelectedNavigationItem(1);
		marek("activity/add", "content=Lunch is here");
		push("{\"action\":\"activity\",\"id\":" + lastActivityId() + "}");
		assertEquals(0, index(row(board, R.id.board_content, R.id.activity_item, lastActivityId())));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void commentIsFetchedIntoTheOpenEntryAndTheBoardCount() throws Exception {
		Home home = Host.home();
		// Seeded activity 61 starts with "1 comment"; clicking that count button opens the entry
		// screen.
		Button count = (Button) row(home.getWindow().getDecorView(), R.id.board_content, R.id.activity_item, 61).findViewById(R.id.comments_count);
		assertEquals("1 comment", count.getText().toString());
		count.performClick();
		Entry entry = Host.next(home);
		ViewGroup comments = (ViewGroup) entry.findViewById(R.id.comments_content);
		assertEquals(1, comments.getChildCount());

		JsonObject comment = marek("activity/comment/add", "activity_id=61&content=Room 4 please").getAsJsonObject("comment");
		// The push carries both the activity id and the new comment's id. The open entry gains the
		// comment in place, and the board's button changes to "2 comments".
		push("{\"action\":\"comment\",\"id\":61,\"comment_id\":" + comment.get("id") + "}");
		assertEquals(2, comments.getChildCount());
		assertTrue(texts(comments.getChildAt(1)).contains("Marek Lis|") && texts(comments.getChildAt(1)).contains("Room 4 please|"));
		assertEquals("2 comments", count.getText().toString());
	}

	@Test
	public void ticketAnswerIsFetchedIntoTheOpenConversationAndTheRowCount() throws Exception {
		Home home = Host.home();
		Ticket ticket = openTicket(home, 41);
		ViewGroup conversation = (ViewGroup) ticket.findViewById(R.id.ticket_conversation_content);
		// Ticket 41 opens with two conversation items.
		assertEquals(2, conversation.getChildCount());

		JsonObject answer = marek("ticket/answer/add", "ticket_id=41&content=Restart it first").getAsJsonObject("answer");
		// The push names the ticket and the new answer. The conversation, the row's count and the
		// stored answer number must all reach 3.
		push("{\"action\":\"ticketAnswer\",\"id\":41,\"answer_id\":" + answer.get("id") + "}");
		assertEquals(3, conversation.getChildCount());
		assertTrue(texts(conversation.getChildAt(2)).contains("Restart it first|"));
		assertEquals("3", text(row(home.getWindow().getDecorView(), R.id.tickets_content, R.id.ticket_item_layout, 41), R.id.ticket_answer_count));
		assertEquals(3, stored(41).getNumberOfAnswer());

		// A row hidden at one answer shows its count once a second arrives.
		View count = (View) row(home.getWindow().getDecorView(), R.id.tickets_content, R.id.ticket_item_layout, 42).findViewById(R.id.ticket_answer_count).getParent();
		// Visibility is read from the count's parent, which is the view hidden at one answer, not
		// from the count text itself.
		assertEquals(View.GONE, count.getVisibility());
		answer = marek("ticket/answer/add", "ticket_id=42&content=Any news?").getAsJsonObject("answer");
		push("{\"action\":\"ticketAnswer\",\"id\":42,\"answer_id\":" + answer.get("id") + "}");
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("2", text(count, R.id.ticket_answer_count));
	}

	@Test
	public void anAnswerAlreadyStoredChangesNothing() throws Exception {
		Home home = Host.home();
		Ticket ticket = openTicket(home, 41);
		ViewGroup conversation = (ViewGroup) ticket.findViewById(R.id.ticket_conversation_content);
		push("{\"action\":\"ticketAnswer\",\"id\":41,\"answer_id\":52}");
		assertEquals(2, conversation.getChildCount());
		assertEquals("2", text(row(home.getWindow().getDecorView(), R.id.tickets_content, R.id.ticket_item_layout, 41), R.id.ticket_answer_count));
		assertEquals(2, stored(41).getNumberOfAnswer());
	}

	@Test
	public void ticketUpdateMovesTheStoredTicketAndItsRow() throws Exception {
		Home home = Host.home();
		View list = home.getWindow().getDecorView();
		TextView badge = (TextView) home.findViewById(998856).findViewById(R.id.tab_counter);
		// Before any push, ticket 41 sits below 42, and the tickets tab counter reads 1.
		assertTrue(index(row(list, R.id.tickets_content, R.id.ticket_item_layout, 41)) > index(row(list, R.id.tickets_content, R.id.ticket_item_layout, 42)));
		assertEquals("1", badge.getText().toString());

		// Focus "star" with value 1 stores the star and moves the row to index 0.
		push("{\"action\":\"ticketUpdate\",\"id\":41,\"focus\":\"star\",\"value\":1}");
		assertTrue(stored(41).isStars());
		assertEquals(0, index(row(list, R.id.tickets_content, R.id.ticket_item_layout, 41)));

		// readAndVisit carries no value. It clears the stored unread flag, the row's "New" label
		// and the tab counter.
		push("{\"action\":\"ticketUpdate\",\"id\":42,\"focus\":\"readAndVisit\"}");
		assertFalse(stored(42).isUnreaded());
		assertFalse(texts(row(list, R.id.tickets_content, R.id.ticket_item_layout, 42)).contains("New|"));
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		// Focus "state" with value 1 updates storage and takes the row off the list.
		push("{\"action\":\"ticketUpdate\",\"id\":41,\"focus\":\"state\",\"value\":1}");
		assertEquals(1, stored(41).getState());
		assertNull(row(list, R.id.tickets_content, R.id.ticket_item_layout, 41));
	}

	@Test
	public void ticketUpdateOfAnUnknownTicketFetchesItWhole() throws Exception {
		Home home = Host.home();
		int id = marek("ticket/add", "client_id=13&title=Broken lamp&content=The lamp flickers").getAsJsonObject("ticket").get("id").getAsInt();
		push("{\"action\":\"ticketUpdate\",\"id\":" + id + ",\"focus\":\"star\",\"value\":1}");
		assertEquals("Broken lamp", stored(id).getTitle());
		assertTrue(texts(row(home.getWindow().getDecorView(), R.id.tickets_content, R.id.ticket_item_layout, id)).contains("Broken lamp|"));
	}

	@Test
	public void clientIsFetchedIntoTheList() throws Exception {
		Home home = Host.home();
		int id = marek("client/add", "name=Nowa Firma").getAsJsonObject("client").get("id").getAsInt();
		push("{\"action\":\"client\",\"id\":" + id + "}");
		View row = row(home.getWindow().getDecorView(), R.id.clients_content, R.id.client_item_content, id);
		assertEquals("Nowa Firma", text(row, R.id.client_name));
		assertEquals(1, index(row));
	}

	@Test
	public void clientAvatarIsRedrawnInTheListAndTheCard() throws Exception {
		Home home = Host.home();
		View image = row(home.getWindow().getDecorView(), R.id.clients_content, R.id.client_item_content, 11).findViewById(R.id.client_image);
		Client card = ClientTest.open(home, "Acme Office");
		View cardImage = card.findViewById(R.id.client_image);
		// Both backgrounds are cleared first, so a BitmapDrawable afterwards can only come from
		// the push redrawing them.
		image.setBackground(null);
		cardImage.setBackground(null);
		push("{\"action\":\"clientAvatar\",\"id\":11}");
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		assertTrue(cardImage.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void clientUpdateRedrawsRowAndCardAndAStarResortsTheRow() throws Exception {
		Home home = Host.home();
		View list = home.getWindow().getDecorView();
		Client card = ClientTest.open(home, "Bistro Smak");
		// The change is made as the signed-in user through the same signed post. The bare
		// clientUpdate push then has to refetch it into the row, the card's title and its address.
		as(Host.EMAIL, Host.PASSWORD, "client/update", "id=12&name=Bistro Smak Nowe&address=Rynek 6, Krakow");
		push("{\"action\":\"clientUpdate\",\"id\":12}");
		assertEquals("Bistro Smak Nowe", text(row(list, R.id.clients_content, R.id.client_item_content, 12), R.id.client_name));
		assertEquals("Bistro Smak Nowe", card.getSupportActionBar().getTitle());
		assertEquals("Rynek 6, Krakow", text(card.getWindow().getDecorView(), R.id.client_address_value));

		// Client 13 starts at index 2. After the server stores the star, a clientUpdate with focus
		// "star" re-sorts its row to index 0.
		assertEquals(2, index(row(list, R.id.clients_content, R.id.client_item_content, 13)));
		as(Host.EMAIL, Host.PASSWORD, "client/update", "id=13&action=1&value=1");
		push("{\"action\":\"clientUpdate\",\"id\":13,\"focus\":\"star\"}");
		assertEquals(0, index(row(list, R.id.clients_content, R.id.client_item_content, 13)));
	}

	@Test
	public void clientRemoveDropsTheRowAndItsBoardLinks() throws Exception {
		Home home = Host.home();
		View views = home.getWindow().getDecorView();
		// Board entry 62 links to client 12 through a click listener on its client name. Removal
		// must drop the list row, mark the stored client removed instead of deleting it, and take
		// that listener off.
		assertTrue(row(views, R.id.board_content, R.id.activity_item, 62).findViewById(R.id.board_client_name).hasOnClickListeners());
		push("{\"action\":\"clientRemove\",\"id\":12}");
		assertNull(row(views, R.id.clients_content, R.id.client_item_content, 12));
		ClientsDatabase db = new ClientsDatabase(app);
		assertTrue(db.getClientById(12).isRemoved());
		db.close();
		assertFalse(row(views, R.id.board_content, R.id.activity_item, 62).findViewById(R.id.board_client_name).hasOnClickListeners());
	}

	@Test
	public void userAvatarRedrawsTheBoard() throws Exception {
		// A client's e-mail, newest on the board: a special entry, drawn without its name view.
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/seed.json"))).getAsJsonObject();
		// A deep copy of the second seeded activity is given id 66, type 3, added 5 and no ticket,
		// then appended, so the source entry is left unchanged.
		JsonObject mail = seed.getAsJsonArray("activities").get(1).getAsJsonObject().deepCopy();
		mail.addProperty("id", 66);
		mail.addProperty("type", 3);
		mail.addProperty("added", 5);
		mail.add("ticket", JsonNull.INSTANCE);
		seed.getAsJsonArray("activities").add(mail);
		// The edited seed goes to a temp file whose path reaches the server through the
		// limdesk.seed property during reset. The property is cleared in finally, so later resets
		// load the default seed.
		Path file = Files.createTempFile("seed", ".json");
		Files.writeString(file, seed.toString());
		System.setProperty("limdesk.seed", file.toString());
		try {
			server.reset();
		} finally {
			System.clearProperty("limdesk.seed");
		}
		Home home = Host.home();
		// Entry 66 must be first on the board, which is the case the test needs drawn.
		assertEquals(0, index(row(home.getWindow().getDecorView(), R.id.board_content, R.id.activity_item, 66)));
		View image = row(home.getWindow().getDecorView(), R.id.board_content, R.id.activity_item, 61).findViewById(R.id.board_client_image);
		// Entry 61's client image is cleared and must have a background again after the user
		// avatar push.
		image.setBackground(null);
		push("{\"action\":\"userAvatar\",\"id\":1}");
		assertNotNull(image.getBackground());
	}

	@Test
	public void messageIsNotifiedOpeningHome() {
		// A message push with Home open still posts a notification with the pushed content.
		Host.home();
		push("{\"action\":\"message\",\"id\":0,\"content\":\"Maintenance tonight\"}");
		assertNotified("Maintenance tonight");
	}

	void assertNotified(String text) {
		// Exactly one notification must exist, titled "Limdesk", with the pushed text as its body
		// and a content intent that starts Home.
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Limdesk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Home.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withTheAppClosedAnActivityIsNotifiedAndDataIsStored() throws Exception {
		Host.signIn();
		closeApp();
		marek("activity/add", "content=Coffee machine fixed");
		push("{\"action\":\"activity\",\"id\":" + lastActivityId() + "}");
		assertNotified("Coffee machine fixed");
		push("{\"action\":\"ticketUpdate\",\"id\":41,\"focus\":\"star\",\"value\":1}");
		assertNotNull(stored(41));
	}

	@Test
	public void withTheAppClosedAndSynchronisationOffOnlyAMessageIsPosted() throws Exception {
		Host.signIn();
		closeApp();
		// The notify preference is committed as false after the app is closed; from then on data
		// pushes must post nothing and store nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.LIM_NOTIFY, false).commit();
		marek("activity/add", "content=Coffee machine fixed");
		push("{\"action\":\"activity\",\"id\":" + lastActivityId() + "}");
		push("{\"action\":\"ticketUpdate\",\"id\":41,\"focus\":\"star\",\"value\":1}");
		assertEquals(0, notifications().size());
		assertNull(stored(41));
		// A message push is still notified with synchronisation off.
		push("{\"action\":\"message\",\"id\":0,\"content\":\"Maintenance tonight\"}");
		assertNotified("Maintenance tonight");
	}

	@Test
	public void aMalformedPushIsIgnored() throws Exception {
		Home home = Host.home();
		ViewGroup board = (ViewGroup) home.findViewById(R.id.board_content);
		int rows = board.getChildCount();
		// Bad inputs are text that is not JSON, an action without an id, an id without an action,
		// and an activity id the server does not have.
		for (String bad : new String[] {"not json", "{\"action\":\"activity\"}", "{\"id\":61}", "{\"action\":\"activity\",\"id\":9999}"}) {
			push(bad);
		}
		// A receive broadcast with no message extra at all.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		Host.settle();
		// The checks repeat with the app closed, where a handled push would post a notification; a
		// message push with no content must post none.
		closeApp();
		push("not json");
		push("{\"action\":\"message\"}");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		Host.settle();
		assertEquals(rows, board.getChildCount());
		assertEquals(0, notifications().size());
	}
}
