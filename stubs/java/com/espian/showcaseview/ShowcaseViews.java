/*
 * Stand-in for the old com.espian.showcaseview.ShowcaseViews API, which is not served. Only the
 * members tour/StartupTour.java uses. Each step is shown by the served
 * com.github.amlcurran.showcaseview library, one after the other; when the last one is closed,
 * onShowCaseAcknowledged is called. A step whose view the activity doesn't hold is shown without a
 * target. The served builder takes no scale, so the scale is kept only.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.view.View;

import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;

/**
 * An empty list shows nothing and never calls onShowCaseAcknowledged; after the last step the
 * callback receives a new, empty ShowcaseView, not one the served library built.
 */
public class ShowcaseViews {

	public interface OnShowcaseAcknowledged {
		void onShowCaseAcknowledged(ShowcaseView showcaseView);
	}

	public static class ItemViewProperties {
		final int id;
		final int titleResId;
		final int messageResId;
		final float scale;
		final ShowcaseView.ConfigOptions configOptions;

		public ItemViewProperties(int id, int titleResId, int messageResId, float scale, ShowcaseView.ConfigOptions configOptions) {
			this.id = id;
			this.titleResId = titleResId;
			this.messageResId = messageResId;
			this.scale = scale;
			this.configOptions = configOptions;
		}
	}

	private final Activity activity;
	private final OnShowcaseAcknowledged onShowcaseAcknowledged;
	private final ArrayList<ItemViewProperties> items = new ArrayList<>();

	public ShowcaseViews(Activity activity, OnShowcaseAcknowledged onShowcaseAcknowledged) {
		this.activity = activity;
		this.onShowcaseAcknowledged = onShowcaseAcknowledged;
	}

	public ShowcaseViews addView(ItemViewProperties properties) {
		items.add(properties);
		return this;
	}

	public void show() {
		showStep(0);
	}

	private void showStep(final int index) {
		if (index >= items.size()) {
			return;
		}
		ItemViewProperties item = items.get(index);
		View target = activity.findViewById(item.id);
		new com.github.amlcurran.showcaseview.ShowcaseView.Builder(activity)
				.setTarget(target != null ? new ViewTarget(target) : Target.NONE)
				.setContentTitle(item.titleResId)
				.setContentText(item.messageResId)
				.setShowcaseEventListener(new SimpleShowcaseEventListener() {
					@Override
					public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {
						if (index + 1 < items.size()) {
							showStep(index + 1);
						} else if (onShowcaseAcknowledged != null) {
							onShowcaseAcknowledged.onShowCaseAcknowledged(new ShowcaseView());
						}
					}
				})
				.build();
	}
}
