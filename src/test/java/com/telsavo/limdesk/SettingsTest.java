/*
 * Runs the Settings screen's four rows from Home's menu: the synchronisation switch, response
 * templates, importing device contacts as clients, and the error report. setUp opens Settings, and
 * row(n) clicks a row and returns whatever screen it starts. Checks go both to the views and to
 * the server's snapshot for the signed-in user. An in-memory contacts provider is registered under
 * the contacts authority so the import reads rows written by an ordinary batch, and popups are
 * read through Robolectric's latest-dialog shadow.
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
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.activities.SettingsSynchronisation;
import com.telsavo.limdesk.activities.SettingsTemplates;
import com.telsavo.limdesk.database.LogsDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import limdeskserver.LimdeskServer;

/**
 * The four Settings rows, each run from Home's menu against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	LimdeskServer server;
	/**
	 * Settings screen started from Home in setUp; every test begins from it.
	 */
	Settings settings;

	@Before
	public void setUp() throws Exception {
		server = Host.begin();
		Home home = Host.home();
		// Settings is reached through Home's options menu item, the same way a user opens it.
		shadowOf(home).clickMenuItem(R.id.settings);
		settings = Host.next(home);
	}

	/** Clicks the n-th Settings row and builds what it opens, if anything. */
	<T extends Activity> T row(int n) {
		// Rows are direct children of the settings container, and the click goes to each row's
		// background view. Returns null when the click started no activity, as with rows that open
		// a dialog instead.
		ViewGroup content = (ViewGroup) settings.findViewById(R.id.settings_content);
		content.getChildAt(n).findViewById(R.id.settings_item_bg).performClick();
		Host.settle();
		return shadowOf(settings).peekNextStartedActivity() == null ? null : Host.next(settings);
	}

	/** Lets the popups' slide animations end, then settles. */
	static void pass() {
		// Advances the main looper's clock by one second so pending animation callbacks run before
		// settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
	}

	static AlertDialog dialog() {
		// The most recently created AlertDialog, so callers must read it right after the action
		// that opens it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void assertReportDialogShows(Activity activity) {
		// The report dialog must be showing with the report-errors string in its text view whether
		// or not the upload succeeded.
		assertTrue(dialog().isShowing());
		assertEquals(activity.getString(R.string.alert_settings_report_errors),
				((TextView) dialog().findViewById(R.id.exportContactsText)).getText().toString());
	}

	JsonObject stored() {
		// Read fresh from the server on every call, so each assertion sees the latest state.
		return server.snapshot(Host.EMAIL);
	}

	@Test
	public void synchronisationSwitchStoresTheNotifySetting() {
		SettingsSynchronisation screen = row(0);
		View knob = screen.findViewById(R.id.switch_button);
		// The notify preference starts true; one tap on the knob must store false.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(Settings.LIM_NOTIFY, false));

		long now = SystemClock.uptimeMillis();
		// A down and an up at (5,5) with one timestamp act as a tap on the switch.
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.settle();

		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(Settings.LIM_NOTIFY, true));
	}

	ViewGroup templateRows(SettingsTemplates screen) {
		return (ViewGroup) screen.findViewById(R.id.settings_child_items);
	}

	View templateRow(SettingsTemplates screen, String name) {
		// Returns the first row whose title equals name exactly, or null when none does.
		ViewGroup rows = templateRows(screen);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.settings_child_item_title);
			if (title.getText().toString().equals(name))
				return rows.getChildAt(i);
		}
		return null;
	}

	String storedTemplate(String name) {
		// Content of the first template on the server with that name, or null when none has it.
		for (JsonElement t : stored().getAsJsonArray("responseTemplates"))
			if (t.getAsJsonObject().get("name").getAsString().equals(name))
				return t.getAsJsonObject().get("content").getAsString();
		return null;
	}

	AlertDialog fillForm(String name, String content) {
		// Types into the latest dialog's name and content fields, presses the positive button and
		// waits out the animations. The dialog is returned so callers can check that it stayed
		// open.
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.resp_form_name)).setText(name);
		((EditText) form.findViewById(R.id.resp_form_content)).setText(content);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pass();
		return form;
	}

	@Test
	public void templatesAreAddedEditedAndRemoved() {
		SettingsTemplates screen = row(1);
		// The seed holds a single template, "Greeting".
		assertEquals(1, templateRows(screen).getChildCount());
		assertNotNull(templateRow(screen, "Greeting"));

		shadowOf(screen).clickMenuItem(R.id.settings_templates_add);
		fillForm("Thanks", "Thank you for writing.");
		assertEquals("Thank you for writing.", storedTemplate("Thanks"));
		assertEquals(2, templateRows(screen).getChildCount());

		// Edit opens the form prefilled with the stored content. Saving under the same name
		// replaces the content on the server and in the row's detail text.
		templateRow(screen, "Thanks").findViewById(R.id.settings_edit).performClick();
		assertEquals("Thank you for writing.", ((EditText) dialog().findViewById(R.id.resp_form_content)).getText().toString());
		fillForm("Thanks", "Many thanks.");
		assertEquals("Many thanks.", storedTemplate("Thanks"));
		TextView detail = (TextView) templateRow(screen, "Thanks").findViewById(R.id.settings_child_item_detail);
		assertEquals("Many thanks.", detail.getText().toString());

		// Remove first asks for confirmation, and only the positive button deletes.
		templateRow(screen, "Thanks").findViewById(R.id.settings_remove).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pass();
		assertNull(storedTemplate("Thanks"));
		assertNull(templateRow(screen, "Thanks"));
		assertEquals(1, templateRows(screen).getChildCount());
	}

	@Test
	public void anEmptyTemplateFieldIsMarkedOnTheForm() {
		SettingsTemplates screen = row(1);
		shadowOf(screen).clickMenuItem(R.id.settings_templates_add);
		AlertDialog form = fillForm("", "Some text");

		// With an empty name the form stays open and only the name field carries an error. The
		// server still has one template, and both the list and the activity_notifi container keep
		// a single child.
		assertTrue(form.isShowing());
		assertNotNull(((EditText) form.findViewById(R.id.resp_form_name)).getError());
		assertNull(((EditText) form.findViewById(R.id.resp_form_content)).getError());
		assertEquals(1, stored().getAsJsonArray("responseTemplates").size());
		assertEquals(1, templateRows(screen).getChildCount());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.activity_notifi)).getChildCount());
	}

	/** The contacts provider as a device holds it: raw contacts with their data rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) gives a database held in memory only as long as this
		 * provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts to RawContacts.CONTENT_URI go to raw_contacts and every other URI goes to
			// data. The new row id is appended to the URI, which is where a batch's back
			// references read it from.
			String table = uri.equals(RawContacts.CONTENT_URI) ? "raw_contacts" : "data";
			return Uri.withAppendedPath(uri, "" + db.insert(table, "_id", values));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			SQLiteQueryBuilder data = new SQLiteQueryBuilder();
			// Every query runs against a derived table that ignores the URI. Each data row appears
			// with its raw contact id as contact_id, plus a display_name taken from the same
			// contact's structured-name row, so a phone or email row can be matched to its name.
			data.setTables("(SELECT raw_contact_id AS contact_id, mimetype, data1, (SELECT n.data1 FROM data n"
					+ " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
					+ "') AS display_name FROM data d)");
			return data.query(db, projection, selection, args, null, null, sort);
		}

		/**
		 * Type lookups return null, and deletes and updates change no rows.
		 */
		@Override
		public String getType(Uri uri) {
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

	static void addContact(ArrayList<ContentProviderOperation> ops, String name, String phone, String email) {
		// back is the index in ops of this contact's raw-contact insert, and each data row takes
		// raw_contact_id from that insert's result. A first contact with phone and email adds four
		// operations, so the second contact's back is 4. A null phone or email skips that row.
		int back = ops.size();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		if (phone != null)
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).build());
		if (email != null)
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email).build());
	}

	JsonObject storedClient(String name) {
		// The first client on the server whose name matches exactly, or null when none does.
		for (JsonElement c : stored().getAsJsonArray("clients"))
			if (c.getAsJsonObject().get("name").getAsString().equals(name))
				return c.getAsJsonObject();
		return null;
	}

	@Test
	public void contactsAreImportedAsClientsOnlyAfterYes() throws Exception {
		// Registers the provider under ContactsContract.AUTHORITY, so contact queries made through
		// the resolver reach it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		addContact(ops, "Jan Kowalski", "+48 600 100 200", "jan@example.com");
		addContact(ops, "Ewa Lis", null, "ewa@example.com");
		// Both contacts are written in one batch through the normal resolver path.
		settings.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		int before = stored().getAsJsonArray("clients").size();

		// The first time the import is declined, and the server's client count must stay the same.
		row(2);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(before, stored().getAsJsonArray("clients").size());

		row(2);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The import finishes after the click returns, so the test waits for the last contact to
		// appear on the server, with a limit of 10000, before counting.
		Host.until(() -> storedClient("Ewa Lis") != null, 10000);
		assertEquals(before + 2, stored().getAsJsonArray("clients").size());
		// The phone and email rows must reach the stored client along with the name.
		assertTrue(storedClient("Jan Kowalski").toString().contains("+48 600 100 200"));
		assertTrue(storedClient("Jan Kowalski").toString().contains("jan@example.com"));
	}

	@Test
	public void errorReportSendsTheLogsAndEmptiesThem() {
		// One log entry is stored first so the report carries something to check.
		Limdesk.Log(settings, "a stored failure", 1);

		row(3);
		assertReportDialogShows(settings);
		assertEquals(1, stored().getAsJsonArray("reports").size());
		JsonObject report = stored().getAsJsonArray("reports").get(0).getAsJsonObject();
		assertEquals(Host.EMAIL, report.get("user").getAsString());
		// The device text must begin with the app name and version prefix.
		assertTrue(report.get("device").getAsString().startsWith("APP: Limdesk-v1.2.7"));
		assertTrue(report.get("logs").toString().contains("a stored failure"));
		// A successful report empties the local log store.
		assertEquals(0, new LogsDatabase(settings).getAllLogs().length());
	}

	@Test
	public void aFailedReportKeepsTheLogsAndStillShowsTheDialog() {
		Limdesk.Log(settings, "a stored failure", 1);
		// A wrong private key makes the server refuse the signed call.
		UsersDatabase users = new UsersDatabase(settings);
		// The logged user is stored again with its public key and user but a different private
		// key.
		users.addLoggedUser(users.getLoggedUser().getPublicKey(), "wrong", users.getLoggedUser().getUser());

		row(3);
		assertReportDialogShows(settings);
		// Nothing reaches the server, and the stored failure is still in the local logs.
		assertEquals(0, stored().getAsJsonArray("reports").size());
		assertTrue(new LogsDatabase(settings).getAllLogs().toString().contains("a stored failure"));
	}
}
