/*
 * Checks that the manifest's launcher is SplashScreen and that its onCreate set a layout, meaning
 * the content frame has at least one child.
 */
package com.telsavo.limdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.telsavo.limdesk.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void theLauncherActivityStartsWithItsLayout() throws Exception {
		Host.begin();
		Activity activity = Host.launch();
		assertEquals(SplashScreen.class, activity.getClass());
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}
