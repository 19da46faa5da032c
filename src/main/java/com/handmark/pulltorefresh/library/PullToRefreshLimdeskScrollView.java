package com.handmark.pulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The library's PullToRefreshScrollView that also tells a handler (message 23) when the user scrolls
 * to the end of the list, once per arrival there. Pull-down stays the library's.
 */
public class PullToRefreshLimdeskScrollView extends PullToRefreshScrollView {

	private Handler newEntryHandler;
	private boolean atEnd;

	public PullToRefreshLimdeskScrollView(Context context) {
		super(context);
	}

	public PullToRefreshLimdeskScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The handler gets message 23 at the end of the list; the activity is not needed for it.
	 */
	public void setNewEntryView(Activity activity, Handler handler) {
		this.newEntryHandler = handler;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new InternalScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	final class InternalScrollView extends ScrollView {

		public InternalScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			View child = getChildAt(0);
			boolean end = child != null && t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight();
			if (end && !atEnd && newEntryHandler != null) {
				newEntryHandler.obtainMessage(23).sendToTarget();
			}
			atEnd = end;
		}

		// As the library's own scroll view does, so that over-scrolling still pulls.
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			int scrollRange = 0;
			if (getChildCount() > 0) {
				scrollRange = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			OverscrollHelper.overScrollBy(PullToRefreshLimdeskScrollView.this, deltaX, scrollX, deltaY, scrollY,
					scrollRange, isTouchEvent);

			return returnValue;
		}
	}
}
