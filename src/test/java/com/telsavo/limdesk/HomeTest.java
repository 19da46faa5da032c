/*
 * Drives the Home screen end to end under Robolectric against a local test server. setUp resets
 * that server to its seed data through Host.begin, and each test then opens Home signed in through
 * home(tour). The tests click views, menu items and dialogs, then check both the screen and the
 * server's snapshot of the account. Asynchronous work is waited for with await, which runs the
 * main looper until a condition holds. Host.next builds whichever activity the last click started.
 * The helpers read views by id, rebuild an entry's text from its flow layout, and walk the view
 * tree to find tour overlays.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshLimdeskScrollView;
import com.loopj.android.http.RequestParams;
import com.telsavo.limdesk.activities.AddActivity;
import com.telsavo.limdesk.activities.AddComment;
import com.telsavo.limdesk.activities.Client;
import com.telsavo.limdesk.activities.Entry;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.Login;
import com.telsavo.limdesk.activities.Settings;
import com.telsavo.limdesk.activities.Ticket;
import com.telsavo.limdesk.database.ActivitiesDatabase;
import com.telsavo.limdesk.database.UsersDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import limdeskserver.LimdeskServer;

/** The Home screen's jobs, each run from Home against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept for the whole run by Host and reset before each test, so every test starts from the
	 * same seed counts: five activities and one session once signed in.
	 */
	private LimdeskServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.begin();
	}

	/** Home as the start leaves it; the tour only where asked for. */
	private static Home home(boolean tour) {
		// Written with commit rather than apply, so the flag is stored before Home reads it at
		// start; true makes Home run the startup tour that theStartupTourRunsOnceOnFirstRun
		// counts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Settings.LIM_TOUR, tour).commit();
		Home home = Host.home();
		// Host.home returns null when nothing was started within its wait, so a failed start shows
		// here rather than as a NullPointerException later.
		assertNotNull(home);
		return home;
	}

	private static boolean await(BooleanSupplier done) {
		// Every wait is capped at 20 s and callers ignore the result; they assert the state
		// themselves afterwards, so a timeout surfaces as an ordinary assertion failure.
		return Host.until(done, 20000);
	}

	private static LinearLayout board(Activity home) {
		return (LinearLayout) home.findViewById(R.id.board_content);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The entry's text as its flow layout shows it, word by word. */
	private static String flowText(View row) {
		// Joins each child's text in order and trims the result, so the separate word views read
		// back as one sentence that can be compared with the posted content.
		ViewGroup flow = (ViewGroup) row.findViewById(R.id.flow_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < flow.getChildCount(); i++) {
			sb.append(((TextView) flow.getChildAt(i)).getText());
		}
		return sb.toString().trim();
	}

	private static TextView link(View parent, String text) {
		// Returns the first flow child whose whole text equals the given text, so a link matches
		// only when it is a view of its own; with no match the test fails with an AssertionError
		// naming the text.
		ViewGroup flow = (ViewGroup) parent.findViewById(R.id.flow_layout);
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(text)) {
				return (TextView) flow.getChildAt(i);
			}
		}
		throw new AssertionError("no link " + text);
	}

	private static AlertDialog latestDialog() {
		// The cast fails with ClassCastException if the latest dialog is not an AlertDialog; the
		// add menu's getListView needs the AlertDialog type.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void send(Activity form) {
		// The wait on isFinishing is how an accepted post is detected. The empty-input tests click
		// the button directly instead, because there the form stays open and this wait would run
		// its full 20 s.
		form.findViewById(R.id.entry_add_check).performClick();
		await(form::isFinishing);
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(PullToRefreshLimdeskScrollView ptr) {
		// The list is scrolled to the top first so the gesture counts as a pull. Every event
		// shares one timestamp. The down is at y 10, then 20 moves run from y 60 to 1010 in 50 px
		// steps, and the up at 1010 releases the drag about 1000 px lower.
		ptr.getRefreshableView().scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 1010; y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1010, 0));
	}

	@Test
	public void browseTheBoardPullDownAndLoadTheNextPage() {
		// Four per page out of five seeded activities, so page 1 fills four rows and page 2 holds
		// only the fifth.
		server.setPageSize(4);
		Home home = home(false);
		LinearLayout board = board(home);
		assertEquals(4, board.getChildCount());
		View newest = board.getChildAt(0);
		assertEquals("Anna Nowak", text(newest, R.id.board_client_name));
		assertTrue(text(newest, R.id.board_post_time).endsWith("minutes ago"));
		assertEquals("Team meeting at 3 pm today.", flowText(newest));
		assertEquals("1 comment", text(newest, R.id.comments_count));
		assertEquals(View.GONE, home.findViewById(R.id.no_data_to_show).getVisibility());

		// The end of the list fetches page 2, appended below.
		PullToRefreshLimdeskScrollView ptr = (PullToRefreshLimdeskScrollView) home
				.findViewById(R.id.pull_to_refresh_scrollview_board);
		// Scrolling far past the end reaches the bottom whatever the content height; the scroll
		// position alone, with no touch, makes the board fetch page 2.
		ptr.getRefreshableView().scrollTo(0, 100000);
		await(() -> board.getChildCount() == 5);
		assertEquals(5, board.getChildCount());
		assertEquals("New client Zenon Wisniewski added", flowText(board.getChildAt(4)));

		// Pull down starts again from page 1, with what the server holds now.
		RequestParams params = new RequestParams();
		params.put("content", "Coffee machine fixed.");
		// Posted through the app's API rather than the UI, so the board is not told of it and only
		// the pull can bring the new entry in.
		LimdeskAPI.addActivity(home, new Handler(), params);
		// Waits until the server holds six activities (five seeded plus this one), so the pull
		// cannot fetch the old page 1.
		await(() -> server.snapshot(Host.EMAIL).getAsJsonArray("activities").size() == 6);
		pullDown(ptr);
		// A refresh replaces the rows rather than appending to them: four rows again, the new
		// entry first.
		await(() -> board.getChildCount() == 4 && "Coffee machine fixed.".equals(flowText(board.getChildAt(0))));
		assertEquals(4, board.getChildCount());
		assertEquals("Coffee machine fixed.", flowText(board.getChildAt(0)));

		// Entries too large for one cursor window together: the stored board is still read whole.
		ActivitiesDatabase activitiesDB = new ActivitiesDatabase(home);
		ContentValues longNote = new ContentValues();
		// Each stored row gets 1024 × 1024 characters, so the four rows together are larger than
		// one cursor window.
		longNote.put("content", "x".repeat(1024 * 1024));
		// With a null where clause the update touches every row in the table.
		activitiesDB.getWritableDatabase().update("Activities", longNote, null, null);
		assertEquals(4, activitiesDB.getAllActivities().size());
		activitiesDB.close();
	}

	@Test
	public void openAnEntrySeeItsCommentsAndFollowItsLinks() {
		Home home = home(false);
		// 63: a consultant's answer in ticket #1001, with one comment.
		board(home).getChildAt(2).findViewById(R.id.comments_count).performClick();
		// Host.next settles the looper after building the Entry, so its comments have loaded
		// before the count is read.
		Entry entry = Host.next(home);
		LinearLayout comments = (LinearLayout) entry.findViewById(R.id.comments_content);
		assertEquals(1, comments.getChildCount());
		assertEquals("The client confirmed it by phone.", text(comments.getChildAt(0), R.id.comment_post_content));
		link(entry.findViewById(R.id.activity_content), "#1001").performClick();
		Intent ticket = shadowOf(entry).getNextStartedActivity();
		assertEquals(Ticket.class.getName(), ticket.getComponent().getClassName());
		// The link shows the ticket's number, but the intent carries its id: the link #1001 opens
		// ticket id 41.
		assertEquals(41, ticket.getIntExtra("ticket_id", -1));

		// 62: a client's new ticket; its client's name opens the client.
		board(home).getChildAt(1).findViewById(R.id.comments_count).performClick();
		Entry other = Host.next(home);
		link(other.findViewById(R.id.activity_content), "Bistro Smak").performClick();
		Intent client = shadowOf(other).getNextStartedActivity();
		assertEquals(Client.class.getName(), client.getComponent().getClassName());
		// The client's name link passes that client's id, 12, as client_id.
		assertEquals(12, client.getIntExtra("client_id", -1));
	}

	@Test
	public void addAnActivityFromTheAddMenu() {
		Home home = home(false);
		home.findViewById(R.id.add_item).performClick();
		AlertDialog dialog = latestDialog();
		ListView items = dialog.getListView();
		// The add dialog offers three choices, and the first is adding an activity.
		assertEquals(3, items.getAdapter().getCount());
		// getView builds the row from the adapter so its label can be read; the same view is then
		// passed to the click.
		View first = items.getAdapter().getView(0, null, items);
		assertEquals(home.getString(R.string.home_add_activity), text(first, R.id.listview_name));
		items.performItemClick(first, 0, 0);
		// Picking an item closes the dialog before the form starts.
		assertFalse(dialog.isShowing());

		// Home starts the form for a result, so the intent is taken from the for-result queue, and
		// its request code is checked before the result is handed back.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Helpers.FOR_RESULT_ADD_ACTIVITY, started.requestCode);
		// getNextStartedActivityForResult has already taken the intent off Home's queue, so the
		// form is built here rather than through Host.next.
		AddActivity add = Robolectric.buildActivity(AddActivity.class, started.intent).setup().get();
		Host.settle();
		((EditText) add.findViewById(R.id.board_post_content)).setText("Server moved to rack 4.");
		send(add);
		// The form sets FOR_RESULT_OK before finishing; Home is handed that result explicitly
		// below, as the test must deliver it itself.
		assertEquals(Helpers.FOR_RESULT_OK, shadowOf(add).getResultCode());

		// The result makes the board fetch its page 1 again.
		shadowOf(home).receiveResult(started.intent, Helpers.FOR_RESULT_OK, null);
		LinearLayout board = board(home);
		await(() -> "Server moved to rack 4.".equals(flowText(board.getChildAt(0))));
		assertEquals("Server moved to rack 4.", flowText(board.getChildAt(0)));
		assertEquals("Anna Nowak", text(board.getChildAt(0), R.id.board_client_name));
		// Six rows, the five seeded plus the new one, since this test keeps the server's default
		// page size.
		assertEquals(6, board.getChildCount());
	}

	@Test
	public void anEmptyActivityMarksTheField() {
		Home home = home(false);
		home.findViewById(R.id.add_item).performClick();
		// A null view is enough for the item click; this time Host.next builds the form from the
		// started intent.
		latestDialog().getListView().performItemClick(null, 0, 0);
		AddActivity add = Host.next(home);
		// Clicked directly rather than through send, because a rejected form never finishes.
		add.findViewById(R.id.entry_add_check).performClick();
		await(() -> ((EditText) add.findViewById(R.id.board_post_content)).getError() != null);
		assertNotNull(((EditText) add.findViewById(R.id.board_post_content)).getError());
		assertFalse(add.isFinishing());
		// The server still holds exactly the five seeded activities, so nothing was posted.
		assertEquals(5, server.snapshot(Host.EMAIL).getAsJsonArray("activities").size());
	}

	@Test
	public void commentOnAnEntryFromItsBoardRow() {
		Home home = home(false);
		// Row 0 is the newest entry, which the seed gives one comment.
		board(home).getChildAt(0).findViewById(R.id.add_comment).performClick();
		AddComment add = Host.next(home);
		((EditText) add.findViewById(R.id.board_post_content)).setText("See you there.");
		send(add);
		assertTrue(add.isFinishing());
		// On the server the new comment sits at index 1, after the seeded one.
		assertEquals("See you there.", server.snapshot(Host.EMAIL).getAsJsonArray("activities").get(0)
				.getAsJsonObject().getAsJsonArray("comments").get(1).getAsJsonObject().get("content").getAsString());

		// Opened again, the entry shows it.
		board(home).getChildAt(0).findViewById(R.id.comments_count).performClick();
		Entry entry = Host.next(home);
		LinearLayout comments = (LinearLayout) entry.findViewById(R.id.comments_content);
		assertEquals(2, comments.getChildCount());
		assertEquals("See you there.", text(comments.getChildAt(1), R.id.comment_post_content));
		assertEquals("Anna Nowak", text(comments.getChildAt(1), R.id.comment_client_name));
	}

	@Test
	public void anEmptyCommentMarksTheField() {
		Home home = home(false);
		board(home).getChildAt(0).findViewById(R.id.add_comment).performClick();
		AddComment add = Host.next(home);
		// Read as a TextView because only getError is needed.
		TextView content = (TextView) add.findViewById(R.id.board_post_content);
		add.findViewById(R.id.entry_add_check).performClick();
		await(() -> content.getError() != null);
		assertNotNull(content.getError());
		assertFalse(add.isFinishing());
	}

	@Test
	public void searchClientsListsClearsAndOpens() {
		Home home = home(false);
		// The search item is reached through its action-bar view; expanding it creates the
		// SearchView the query goes into.
		MenuItem item = ((ActionMenuItemView) home.findViewById(R.id.action_search)).getItemData();
		item.expandActionView();
		SearchView search = (SearchView) item.getActionView();
		ListView results = (ListView) home.findViewById(R.id.search_listview);
		// The results list stays hidden until a query has returned rows.
		assertEquals(View.GONE, results.getVisibility());

		// Typed without submitting; the lowercase query still finds the single client whose name
		// differs in case, so matching ignores case.
		search.setQuery("smak", false);
		await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, results.getVisibility());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Bistro Smak", text(row, R.id.client_name));
		// The row's search_client view, rather than a list item click, starts the client screen.
		row.findViewById(R.id.search_client).performClick();
		Intent client = shadowOf(home).getNextStartedActivity();
		assertEquals(Client.class.getName(), client.getComponent().getClassName());
		assertEquals(12, client.getIntExtra("client_id", -1));

		// Clearing the query both hides the list and removes its adapter, so no earlier rows stay
		// behind.
		search.setQuery("", false);
		Host.settle();
		assertEquals(View.GONE, results.getVisibility());
		assertNull(results.getAdapter());
	}

	@Test
	public void helpIsForThePageShowingAndTabsFollowThePages() {
		Home home = home(false);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		// Help shows the title of the page in view, and on page 0 the home controller reports
		// isActualView as true.
		shadowOf(home).clickMenuItem(R.id.help);
		assertEquals(home.getString(R.string.title_section1), text(latestDialog().getWindow().getDecorView(), R.id.help_title));
		assertTrue(Limdesk.homeController.isActualView);

		// A tab shows its page.
		((View) home.findViewById(998856).getParent()).performClick();
		Host.settle();
		assertEquals(1, pager.getCurrentItem());
		// Leaving page 0 turns the home controller's isActualView off.
		assertFalse(Limdesk.homeController.isActualView);
		shadowOf(home).clickMenuItem(R.id.help);
		assertEquals(home.getString(R.string.title_section2), text(latestDialog().getWindow().getDecorView(), R.id.help_title));

		// A page shows its tab.
		pager.setCurrentItem(2);
		Host.settle();
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
		shadowOf(home).clickMenuItem(R.id.help);
		assertEquals(home.getString(R.string.title_section3), text(latestDialog().getWindow().getDecorView(), R.id.help_title));
	}

	private static void showcases(View v, ArrayList<com.github.amlcurran.showcaseview.ShowcaseView> found) {
		// A depth-first walk that collects only the ShowcaseViews currently showing, so a
		// dismissed step still left in the tree is not counted again.
		if (v instanceof com.github.amlcurran.showcaseview.ShowcaseView
				&& ((com.github.amlcurran.showcaseview.ShowcaseView) v).isShowing()) {
			found.add((com.github.amlcurran.showcaseview.ShowcaseView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				showcases(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	private static com.github.amlcurran.showcaseview.ShowcaseView showcase(Activity activity) {
		ArrayList<com.github.amlcurran.showcaseview.ShowcaseView> found = new ArrayList<>();
		showcases(activity.getWindow().getDecorView(), found);
		// The first showing overlay in walk order, or null once the tour is over.
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void theStartupTourRunsOnceOnFirstRun() {
		Home home = home(true);
		int steps = 0;
		// Each step's button is clicked and the looper settled so the next step can appear; the
		// loop stops when no overlay shows, after six steps.
		for (com.github.amlcurran.showcaseview.ShowcaseView step = showcase(home); step != null; step = showcase(home)) {
			step.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
			Host.settle();
			steps++;
		}
		assertEquals(6, steps);
		// The default here is true, so a missing key would fail: finishing the tour must store
		// false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(Settings.LIM_TOUR, true));
		// Once the tour ends, the pager is back at full opacity.
		assertEquals(1f, home.findViewById(R.id.home_pager).getAlpha(), 0f);

		// A second Home built directly, without signing in again, reads the stored flag and shows
		// no tour.
		Home again = Robolectric.buildActivity(Home.class).setup().get();
		Host.settle();
		assertNull(showcase(again));
	}

	@Test
	public void logOutDropsTheLocalTablesAndShowsLogin() {
		Home home = home(false);
		// Signing in through home left exactly one session on the server.
		assertEquals(1, server.snapshot(Host.EMAIL).getAsJsonArray("sessions").size());
		shadowOf(home).clickMenuItem(R.id.logout);
		// Logout finishes Home at once, while the server drops the session later, so the test
		// waits for the count to reach zero.
		assertTrue(home.isFinishing());
		await(() -> server.snapshot(Host.EMAIL).getAsJsonArray("sessions").size() == 0);
		assertEquals(0, server.snapshot(Host.EMAIL).getAsJsonArray("sessions").size());
		UsersDatabase users = new UsersDatabase(home);
		assertNull(users.getLoggedUser());
		users.close();
		ActivitiesDatabase activities = new ActivitiesDatabase(home);
		// Both local tables are emptied: no logged user and no stored activities.
		assertTrue(activities.getAllActivities().isEmpty());
		activities.close();
		// Host.next looks at both Home's queue and the application's, so Login is found whichever
		// context started it.
		assertEquals(Login.class, Host.next(home).getClass());
	}

	@Test
	public void aFailedBoardFetchShowsTheErrorPopup() {
		Home home = home(false);
		// A page size of 0 makes the stand-in fail the next list call with a server error.
		server.setPageSize(0);
		pullDown((PullToRefreshLimdeskScrollView) home.findViewById(R.id.pull_to_refresh_scrollview_board));
		LinearLayout popups = (LinearLayout) home.findViewById(R.id.activity_notifi);
		// The error text is added to activity_notifi as a single TextView. The app also sets
		// CONNECTION_PROBLEM, which Host.begin clears for the next test.
		await(() -> popups.getChildCount() == 1);
		assertEquals(1, popups.getChildCount());
		assertEquals(home.getString(R.string.popup_error), ((TextView) popups.getChildAt(0)).getText().toString());
		assertTrue(Limdesk.CONNECTION_PROBLEM);
		// The rows already shown stay.
		assertEquals(5, board(home).getChildCount());
	}

	@Test
	public void overlappingFetchesEachReport() throws Exception {
		// No activity in this test: it signs in directly so the API calls have a session, and it
		// calls LimdeskAPI with the application context.
		Host.signIn();
		server.setPageSize(2);
		Context app = RuntimeEnvironment.getApplication();
		// One list of message codes per handler, and each handler records every message it gets,
		// so a missing or duplicate reply shows in the final string.
		final ArrayList<ArrayList<Integer>> heard = new ArrayList<>();
		Handler[] h = new Handler[8];
		for (int i = 0; i < h.length; i++) {
			final ArrayList<Integer> codes = new ArrayList<>();
			heard.add(codes);
			// Made on the test thread, which under Robolectric is the main looper's thread, so
			// their messages run when Host's loop steps the looper.
			h[i] = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					codes.add(msg.what);
				}
			};
		}
		// A further page, an entry or a ticket asked for while the one before still loads.
		LimdeskAPI.getAllActivities(app, h[0], 1);
		LimdeskAPI.getAllActivities(app, h[1], 2);
		LimdeskAPI.getAllClients(app, h[2], 1);
		LimdeskAPI.getAllClients(app, h[3], 2);
		LimdeskAPI.getTicket(app, h[4], 41, 0);
		LimdeskAPI.getTicket(app, h[5], 42, 0);
		LimdeskAPI.getActivity(app, h[6], 62, 0);
		LimdeskAPI.getActivity(app, h[7], 63, 0);
		// A fixed sleep gives the replies time to arrive before the looper runs.
		Thread.sleep(1500);
		await(() -> heard.stream().allMatch(codes -> !codes.isEmpty()));
		Host.settle();
		// Each handler must hear exactly one message, code 111 for all eight; a reply sent to the
		// wrong handler would leave one list with two codes and another empty.
		assertEquals("[[111], [111], [111], [111], [111], [111], [111], [111]]", heard.toString());
	}
}
