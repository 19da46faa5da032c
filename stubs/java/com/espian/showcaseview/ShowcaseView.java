/*
 * Stand-in for the old com.espian.showcaseview.ShowcaseView API, which is not served. Only the
 * members tour/StartupTour.java uses; the showing is done by the served
 * com.github.amlcurran.showcaseview library, through ShowcaseViews; an instance is what onShowCaseAcknowledged receives.
 */
package com.espian.showcaseview;

/**
 * Draws nothing and holds no state; only the per-step fade options live here.
 */
public class ShowcaseView {

	ShowcaseView() {
	}

	/**
	 * Step options. The served library's builder takes no fade durations, so they are kept only.
	 */
	public static class ConfigOptions {
		public int fadeInDuration;
		public int fadeOutDuration;
	}
}
