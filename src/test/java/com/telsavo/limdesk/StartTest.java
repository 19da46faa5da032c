/*
 * Robolectric tests that drive the app's start and sign-in screens against the LimdeskServer that
 * Host.begin() returns before each test. A launch goes through SplashScreen, which either loads
 * the lists and starts Home or ends on Login; Login signs in, registers or resets a password. Each
 * test checks three things: the server's JSON snapshot for an email, the app's database classes,
 * and what Robolectric recorded (started activities and services, ShadowLog entries). The helpers
 * answers and homesStarted read that recorded state, and homesStarted drains the started-activity
 * queue, so it can be used only once per activity and only after every other check of started
 * activities.
 */
package com.telsavo.limdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.HomeBoard;
import com.telsavo.limdesk.activities.HomeClients;
import com.telsavo.limdesk.activities.HomeTickets;
import com.telsavo.limdesk.activities.Login;
import com.telsavo.limdesk.activities.Ok;
import com.telsavo.limdesk.activities.SplashScreen;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.ClientsDatabase;
import com.telsavo.limdesk.database.ResponseTemplatesDatabase;
import com.telsavo.limdesk.database.TicketsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;
import com.telsavo.limdesk.sns.MessageReceivingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import limdeskserver.LimdeskServer;

/** The jobs of starting the app and signing in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Set anew for every test; the tests read it only through snapshot(email), which is null for
	 * an email with no account, and through reset().
	 */
	private LimdeskServer server;

	@Before
	public void setUp() throws Exception {
		// Each test relies on this running first, because Host.signIn, Host.launch and the fixed
		// EMAIL and PASSWORD all refer to this server.
		server = Host.begin();
	}

	@Test
	public void theStartLoadsEveryListOnceAndOpensHome() {
		// The sign-in comes before the splash exists, so this start loads the lists instead of
		// ending on Login as it does in the wiped-keys test.
		Host.signIn();
		// The three page counters are set to 3 so that the later "1 1 1" assertion can only pass
		// if the start puts each of them back to page 1.
		HomeBoard.page = HomeTickets.page = HomeClients.page = 3;
		// The same intent the launcher would send, so the splash starts as it would on a device.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// setup() runs create, start and resume, so loading begins before the second intent
		// arrives.
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launch).setup();
		// A second start with these flags reaches the running splash.
		controller.newIntent(new Intent(app(), SplashScreen.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// waitFor polls through Host.until for up to 30 seconds and fails the test if the splash
		// never finishes.
		SplashScreen splash = controller.get();
		waitFor(splash::isFinishing);

		// The service must be the first one started; getNextStartedService pops it from the queue.
		assertEquals(MessageReceivingService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals("1 1 1", HomeBoard.page + " " + HomeTickets.page + " " + HomeClients.page);
		assertEquals(2, new UsersDatabase(splash).getAllUsers().size());
		assertEquals("Greeting", new ResponseTemplatesDatabase(splash).getAllResponseTemplates().get(0).getName());
		// The expected count comes from the server's own activities array rather than a fixed
		// number, so the check holds whatever the fixture holds.
		assertEquals(server.snapshot(Host.EMAIL).getAsJsonArray("activities").size(),
				new ActivitiesDatabase(splash).getAllActivities().size());
		assertEquals(3, new TicketsDatabase(splash).getAllTickets().size());
		assertEquals(3, new ClientsDatabase(splash).getAllClients().size());
		// Every load is answered exactly once, so the second intent to the running splash did not
		// start a second load.
		assertEquals("1 1 1 1 1", answers("Users") + " " + answers("ResponseTemplates") + " "
				+ answers("Activities") + " " + answers("Tickets") + " " + answers("Clients"));
		// Only one Home is started, although the splash received two intents.
		assertEquals(1, homesStarted(splash));
	}

	@Test
	public void signingInSendsThePushIdAndTheStartEndsOnHome() throws Exception {
		// Cleared so that the wait below can only succeed once the push service has set it.
		Limdesk.registrationID = null;
		Activity splash = Host.launch();
		waitFor(splash::isFinishing);
		// Robolectric only records a started service. The test builds the service from the
		// recorded intent and calls create, which is what sets registrationID.
		Robolectric.buildService(MessageReceivingService.class, shadowOf(app()).getNextStartedService()).create();
		waitFor(() -> Limdesk.registrationID != null);
		Login login = Host.next(splash);

		type(login, R.id.login_account_email, Host.EMAIL);
		type(login, R.id.login_account_password, Host.PASSWORD);
		click(login, R.id.login_button);
		waitFor(login::isFinishing);

		// The first session the server stored for this account must carry the push id as its
		// token.
		JsonElement session = server.snapshot(Host.EMAIL).getAsJsonArray("sessions").get(0);
		assertEquals(Limdesk.registrationID, session.getAsJsonObject().get("token").getAsString());
		Intent start = shadowOf(login).getNextStartedActivity();
		// An exact comparison: the intent carries these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, start.getFlags());
		// After the looper has drained, Login has started nothing more, so the sign-in led to
		// exactly one start.
		Host.settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		// The signed-in user's private key must appear in no log line and in no log file.
		assertFalse(logged(login).contains(new UsersDatabase(login).getLoggedUser().getPrivateKey()));
		// The recorded intent is replayed into a new SplashScreen, which finishes the start the
		// way the system would.
		Activity next = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
		waitFor(next::isFinishing);
		assertEquals(1, homesStarted(next));
	}

	/** All that the app has logged: logcat and its log files. */
	private static String logged(Activity activity) throws Exception {
		// Log messages come first, one per line; the contents of each file are then appended with
		// no separator.
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			sb.append(item.msg).append('\n');
		}
		// Every file in the app's external files directory is treated as a log file.
		for (File file : activity.getExternalFilesDir(null).listFiles()) {
			sb.append(new String(Files.readAllBytes(file.toPath())));
		}
		return sb.toString();
	}

	@Test
	public void wrongPasswordShowsTheErrorAndFreesTheForm() {
		// Login is built on its own, with no splash before it and no user signed in.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_account_email, Host.EMAIL);
		type(login, R.id.login_account_password, "wrong");
		click(login, R.id.login_button);
		TextView error = (TextView) login.findViewById(R.id.login_errors);
		// The server's answer arrives asynchronously, so the test waits until the error text is
		// filled in.
		waitFor(() -> error.getText().length() > 0);

		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.getString(R.string.login_error), error.getText().toString());
		// The button is enabled again after the failure, so the user can try once more.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeringCreatesTheAccountAndStartsWithTheContactsImported() {
		// The provider is registered under the system contacts authority, so every contacts query
		// the app makes reaches Contacts below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The register form replaces the login form, which hides the login button.
		click(login, R.id.login_go_register);
		assertEquals(View.GONE, login.findViewById(R.id.login_button).getVisibility());
		type(login, R.id.register_account_email, "new@helpdesk.test");
		type(login, R.id.register_account_password, "new123");
		((CheckBox) login.findViewById(R.id.registration_terms)).setChecked(true);
		click(login, R.id.register_button);
		waitFor(login::isFinishing);

		// A non-null snapshot shows that the server now has the account; the next test shows null
		// while the terms are unchecked.
		assertNotNull(server.snapshot("new@helpdesk.test"));
		Intent start = shadowOf(login).getNextStartedActivity();
		// 1 because the import box is checked by default; the next test has to uncheck it.
		assertEquals(1, start.getIntExtra("import_clients", 0));
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, start).setup();
		// Login started exactly one activity, the splash intent that was read above.
		assertNull(shadowOf(login).getNextStartedActivity());
		waitFor(controller.get()::isFinishing);
		// Lets the contact upload and the client fetch that follows it finish before the local
		// tables are read.
		Host.settle();
		// The contact reached the server before the clients were fetched.
		assertEquals("Jan Kowalski", new ClientsDatabase(login).getAllClients().get(0).getName());
		// The new account's empty activity list answers once.
		assertEquals("1 1 1", answers("Activities") + " " + answers("Tickets") + " " + answers("Clients"));
		assertEquals(1, homesStarted(controller.get()));
	}

	@Test
	public void termsUncheckedSendNothingAndTheImportBoxIsHeeded() {
		// The terms box is left unchecked for the first attempt.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_go_register);
		type(login, R.id.register_account_email, "new@helpdesk.test");
		type(login, R.id.register_account_password, "new123");
		click(login, R.id.register_button);

		TextView error = (TextView) login.findViewById(R.id.registration_errors);
		assertTrue(error.isShown());
		assertEquals(login.getString(R.string.register_accept_terms_error), error.getText().toString());
		// No account exists on the server, so nothing was sent.
		assertNull(server.snapshot("new@helpdesk.test"));

		// Terms accepted and the import unchecked: the start imports no contacts.
		((CheckBox) login.findViewById(R.id.registration_terms)).setChecked(true);
		((CheckBox) login.findViewById(R.id.registration_clients_import)).setChecked(false);
		click(login, R.id.register_button);
		waitFor(login::isFinishing);
		// The default of 1 means that a missing extra would fail the check: the extra must be
		// present and equal to 0.
		assertEquals(0, shadowOf(login).getNextStartedActivity().getIntExtra("import_clients", 1));
	}

	@Test
	public void resetShowsOkWhoseButtonLeadsBackToLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Opens the reset form in place of the login form.
		click(login, R.id.login_go_reset);
		type(login, R.id.reset_account_email, Host.EMAIL);
		click(login, R.id.reset_button);
		// Back from the reset form shows the login form again.
		waitFor(login.findViewById(R.id.login_button)::isShown);

		// The reset keeps Login alive underneath and starts Ok on top of it.
		assertFalse(login.isFinishing());
		Ok ok = Host.next(login);
		ok.findViewById(R.id.ok_button).performClick();
		// The Ok button starts Login again and finishes itself.
		Intent back = shadowOf(ok).getNextStartedActivity();
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertTrue(ok.isFinishing());
	}

	@Test
	public void unknownEmailSetsTheFieldError() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_go_reset);
		EditText email = (EditText) login.findViewById(R.id.reset_account_email);
		email.setText("nobody@helpdesk.test");
		click(login, R.id.reset_button);
		// The error is set only after the server answers, so the test polls for it.
		waitFor(() -> email.getError() != null);

		assertEquals(login.getString(R.string.reset_password_error), email.getError().toString());
		// An unknown email starts no Ok screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		login.onBackPressed();
		assertTrue(login.findViewById(R.id.login_button).isShown());
	}

	@Test
	public void keysTheServerNoLongerKnowsEndOnLoginWithTheTablesWiped() throws Exception {
		// A first, valid start that reaches Home and stores tickets, so the later emptiness checks
		// mean the tables were wiped.
		Host.signIn();
		Activity first = Host.launch();
		waitFor(first::isFinishing);
		assertEquals(1, homesStarted(first));
		assertFalse(new TicketsDatabase(first).getAllTickets().isEmpty());
		// The server forgets the stored keys, so the second launch presents keys it no longer
		// knows.
		server.reset();
		Activity splash = Host.launch();
		waitFor(splash::isFinishing);

		assertTrue(Host.next(splash) instanceof Login);
		// Users, the logged user, tickets and clients are all cleared, not only the session.
		assertTrue(new UsersDatabase(splash).getAllUsers().isEmpty());
		assertNull(new UsersDatabase(splash).getLoggedUser());
		assertTrue(new TicketsDatabase(splash).getAllTickets().isEmpty());
		assertTrue(new ClientsDatabase(splash).getAllClients().isEmpty());
	}

	private static Application app() {
		// The one Application that Robolectric creates for each test.
		return RuntimeEnvironment.getApplication();
	}

	/** How many answers a step of the start got, from the app's own log of its load handlers. */
	private static int answers(String step) {
		// Counts the messages under Limdesk.LOG_TAG that begin with "Load: <step>,". The comma
		// stops one step from matching another whose name starts the same way. For example, "Load:
		// Tickets, 3" counts for "Tickets", and a message such as "Load: TicketsX, 1" does not.
		int answers = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Limdesk.LOG_TAG)) {
			answers += item.msg.startsWith("Load: " + step + ",") ? 1 : 0;
		}
		return answers;
	}

	/** How many times Home was started, from what is left of the started activities. */
	private static int homesStarted(Activity activity) {
		// Pops every recorded start, so a second call for the same activity returns 0.
		int homes = 0;
		// Loops until getNextStartedActivity returns null; only intents naming Home are counted.
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			homes += i.getComponent().getClassName().equals(Home.class.getName()) ? 1 : 0;
		}
		return homes;
	}

	/**
	 * Sets the text directly, with no key events, so key listeners do not run.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void waitFor(BooleanSupplier done) {
		// Host.until returns false on a timeout of 30000 ms, and assertTrue then fails the test.
		assertTrue(Host.until(done, 30000));
	}

	/** The device's address book: one contact with a phone. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the uri or selection, every query returns the same two rows for contact 1:
			// a name row and a phone row that differ only in the mimetype column. The values are
			// laid out as contact id, display name, mimetype and data. The caller's projection
			// must therefore have exactly four columns in that order, or addRow throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {1L, "Jan Kowalski", StructuredName.CONTENT_ITEM_TYPE, "Jan Kowalski"});
			cursor.addRow(new Object[] {1L, "Jan Kowalski", Phone.CONTENT_ITEM_TYPE, "600100200"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: type lookups, inserts, deletes and updates change nothing
			// and report nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
