/*
 * Does the setup every UI test shares. One test server per JVM is started lazily on a free port
 * and reset between tests, and the app's static controllers and flags are cleared. The looper
 * helpers step Robolectric's main looper in 15 ms slices alongside real time, so replies from real
 * network threads get delivered. signIn, launch and next chain into home: log in, run the splash
 * activity, then build whatever activity it started.
 */
package com.telsavo.limdesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.telsavo.limdesk.activities.Home;
import com.telsavo.limdesk.activities.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import limdeskserver.LimdeskServer;

/**
 * Does the host's part for the tests and the launcher: the server stand-in on a free loopback
 * port with the app's limdesk.api setting pointed at it, the main looper run until the screen
 * settles, and the activities the app starts built in turn.
 */
public final class Host {

	public static final String EMAIL = "agent@helpdesk.test";
	public static final String PASSWORD = "agent123";

	/**
	 * Created by the first begin and kept for the JVM's life; later calls only reset its data.
	 */
	private static LimdeskServer server;

	private Host() {
	}

	/** The server stand-in, back at its seed data; the app's setting points at it. */
	public static LimdeskServer begin() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; the URL is published once, and reset keeps
			// the same server, so the property stays valid.
			server = LimdeskServer.start(0);
			System.setProperty("limdesk.api", server.baseUrl());
		} else {
			server.reset();
		}
		// The app keeps these in statics, which outlive one test's activities.
		Limdesk.homeController = null;
		Limdesk.ticketController = null;
		Limdesk.clientController = null;
		Limdesk.CONNECTION_PROBLEM = false;
		return server;
	}

	/** Runs the main looper until nothing has arrived on it for 0.6 s (at most 20 s). */
	public static void settle() {
		loop(null, 20000);
	}

	/** Runs the main looper until the condition holds (at most maxMillis); true if it holds. */
	public static boolean until(BooleanSupplier done, long maxMillis) {
		return loop(done, maxMillis);
	}

	/**
	 * With a condition, returns true as soon as it holds. Without one, returns false after more
	 * than 600 ms with nothing queued. Either way it stops at maxMillis and reports the
	 * condition's last value, which is always false for settle.
	 */
	private static boolean loop(BooleanSupplier done, long maxMillis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + maxMillis;
		long lastBusy = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			// Checked before each step, so any queued work restarts the 600 ms quiet period.
			if (!looper.isIdle()) {
				lastBusy = System.currentTimeMillis();
			}
			// The looper's clock goes on with the real one, so delayed posts and animations end.
			looper.idleFor(Duration.ofMillis(15));
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			if (done == null && System.currentTimeMillis() - lastBusy > 600) {
				return false;
			}
			try {
				// The real sleep lets network threads deliver replies between looper steps.
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return done != null && done.getAsBoolean();
	}

	/** Signs the seed agent in through the app's own login call; the answer's code. */
	public static int signIn() {
		// An array so the anonymous handler can write to it; only the first message's code is
		// kept, and 0 means no reply yet.
		final int[] code = {0};
		RequestParams params = new RequestParams();
		params.put("username", EMAIL);
		params.put("password", PASSWORD);
		params.put("loginBy", "android");
		// Bound to the main looper, so the reply is handled only while until steps that looper.
		LimdeskAPI.loginUser(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (code[0] == 0) {
					code[0] = msg.what;
				}
			}
		}, params);
		until(() -> code[0] != 0, 20000);
		// Stays 0 if no reply arrived within 20 s.
		return code[0];
	}

	/** Builds the activity that {@code from} (or the application) starts next, as the system would; null if none within 20 s. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Both queues are watched because an activity may be started from the application context
		// rather than from the activity itself.
		until(() -> shadowOf(from).peekNextStartedActivity() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume, and the settle that
			// follows lets its first loads finish before it is returned.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The manifest's launcher activity, started as the launcher would, once its start has ended. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Built as SplashScreen with the package's launch intent, as a tap on the launcher icon
		// would deliver it.
		Activity activity = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		// The start ends when the splash has opened Home or Login and finished itself.
		until(activity::isFinishing, 30000);
		return activity;
	}

	/** Signed in and started: the Home screen the start ends on. */
	public static Home home() {
		signIn();
		// signIn runs first so the splash finds a session and opens Home; the result is null if
		// nothing was started in time.
		return next(launch());
	}
}
