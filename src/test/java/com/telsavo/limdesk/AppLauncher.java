/*
 * Launches the launcher activity and follows each finishing screen to the one it opened until a
 * screen stays. It then prints that screen's class, its title and every visible non-empty text in
 * its window, depth first.
 */
package com.telsavo.limdesk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the server stand-in, the setting pointed at it, the manifest's
 * launcher activity, the screens it opens in turn; then prints the screen it reaches. Left out of
 * the normal test run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		System.out.println("Server stand-in: " + Host.begin().baseUrl());
		Activity screen = Host.launch();
		// The splash finishes itself once it has opened the next screen.
		while (screen.isFinishing()) {
			screen = Host.next(screen);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Title: " + screen.getTitle());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view's text is printed before its children, so the output follows the view tree from
		// top to bottom.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
