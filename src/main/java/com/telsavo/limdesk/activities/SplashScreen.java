/*
 * Starts push registration, resets the three list pages, then builds a chain of load steps and
 * runs its head. Every worker gets a handler that holds the next step and the shared authError
 * step, so control passes from handler to handler until RunAppWorker runs. Each link is wrapped in
 * Once, so a handler that reports success twice still moves the chain forward only one step. The
 * static loadingTime is shared with the Load handlers, which time each step from it.
 */
package com.telsavo.limdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telsavo.limdesk.R;
import com.telsavo.limdesk.UncaughtExceptionHandler;
import com.telsavo.limdesk.handlers.ExportClientsHandler;
import com.telsavo.limdesk.handlers.LoadActivitiesHandler;
import com.telsavo.limdesk.handlers.LoadClientsHandler;
import com.telsavo.limdesk.handlers.LoadResponseTemplatesHandler;
import com.telsavo.limdesk.handlers.LoadTicketsHandler;
import com.telsavo.limdesk.handlers.LoadUsersHandler;
import com.telsavo.limdesk.runnable.ExportClientsWorker;
import com.telsavo.limdesk.runnable.GetActivitiesWorker;
import com.telsavo.limdesk.runnable.GetClientsWorker;
import com.telsavo.limdesk.runnable.GetResponseTemplatesWorker;
import com.telsavo.limdesk.runnable.GetTicketsWorker;
import com.telsavo.limdesk.runnable.GetUsersWorker;
import com.telsavo.limdesk.runnable.RunAppWorker;
import com.telsavo.limdesk.runnable.RunAuthError;
import com.telsavo.limdesk.sns.MessageReceivingService;

import java.util.Calendar;

/**
 * Loading screen: fetches users, templates, activities, tickets and clients one after the other,
 * then opens Home, or Login when the server refuses the keys (444). The chain starts in onCreate
 * only: a second start (login answers 111 twice) reaches onNewIntent and starts nothing.
 */
public class SplashScreen extends ActionBarActivity {

	/**
	 * Start of the current load step; each Load handler logs the time since it and resets it.
	 */
	public static long loadingTime;
	public static boolean splashStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This sets the process-wide default, so every thread without its own handler uses it from
		// now on, until another activity sets its own. It is set before the layout and the chain
		// start, so failures in either reach it.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		setContentView(R.layout.activity_splash_screen);

		// The service registers for push in its onCreate and stores Limdesk.registrationID.
		startService(new Intent(this, MessageReceivingService.class));

		// Stamped just before the first worker starts, so the first step is timed from here.
		loadingTime = Calendar.getInstance().getTimeInMillis();
		// The workers read the pages when they run; any page above 1 would append.
		HomeBoard.page = 1;
		HomeTickets.page = 1;
		HomeClients.page = 1;

		// Built from the last step back; the handlers are made here, on the main thread. Users
		// come first, since answers and activities look their authors up in the users table.
		Runnable authError = new Once(new RunAuthError(this));
		// One authError Once is handed to every handler, so refusals from several steps still run
		// RunAuthError only once. RunAppWorker is the tail of the chain.
		Runnable step = new Once(new RunAppWorker(this));
		step = new Once(new GetClientsWorker(this, new LoadClientsHandler(this, step, authError)));
		step = new Once(new GetTicketsWorker(this, new LoadTicketsHandler(this, step, authError)));
		step = new Once(new GetActivitiesWorker(this, new LoadActivitiesHandler(this, step, authError)));
		step = new Once(new GetResponseTemplatesWorker(this, new LoadResponseTemplatesHandler(this, step, authError)));
		// Each new step takes the previous one as its successor, so the step built last runs
		// first.
		step = new Once(new GetUsersWorker(this, new LoadUsersHandler(this, step, authError)));

		// After registering, the phone's contacts go to the server before the clients are fetched.
		if (getIntent().getIntExtra("import_clients", 0) == 1) {
			// Put ahead of the users step, so the export runs first and its handler continues with
			// the users fetch.
			step = new Once(new ExportClientsWorker(this, new ExportClientsHandler(this, step, authError)));
		}
		// Only the head is run here; each later step is started through the handler of the step
		// before it.
		step.run();
	}

	/**
	 * Runs its step the first time only: some steps answer 111 twice.
	 */
	private static class Once implements Runnable {
		/**
		 * Cleared on the first run; null means the step has already run.
		 */
		Runnable step;

		Once(Runnable step) {
			this.step = step;
		}

		@Override
		public void run() {
			// The step is taken and cleared before it runs, so a second run() made from inside
			// next.run() also finds null instead of running it again.
			Runnable next = step;
			step = null;
			if (next != null) {
				next.run();
			}
		}
	}
}
