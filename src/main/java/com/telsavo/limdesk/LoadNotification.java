/*
 * Shows and hides a loading strip inflated once from the given layout. show() adds it to the
 * activity_error layout with a slide-down animation and, if the loading_error_margin layout
 * exists, grows that margin to 40dp. hide() plays a slide-up animation, shrinks the margin as that
 * starts, and removes the view when it ends. isLoading is true from show() until hide's animation
 * finishes.
 */
package com.telsavo.limdesk;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class LoadNotification {
	
	View loadView;
	LinearLayout loadingMargin;
	LinearLayout rv;
	Activity activity;
	boolean isLoading;
	
	public LoadNotification(Activity activity, int resource) {
		this.activity = activity;
		loadView = activity.getLayoutInflater().inflate(
				resource, null);
		
		loadingMargin = (LinearLayout) activity.findViewById(R.id.loading_error_margin);
		rv = (LinearLayout) activity.findViewById(R.id.activity_error);
		isLoading = false;
	}
	
	public void show(){
		
		if (loadingMargin != null) {
			// 40dp is converted to pixels for the screen density, so a density of 2.0 gives 80px.
			// The margin is animated over 300 ms.
			float pixels = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources()
							.getDisplayMetrics());
			Helpers.LimdeskAnimation(loadingMargin,
					Helpers.ANIMATE_HEIGHT, 0, pixels, 300);
		}
		rv.addView(loadView);
		Animation slideShow = AnimationUtils.loadAnimation(activity,
				R.anim.slide_up_to_down);
		loadView.startAnimation(slideShow);
		isLoading = true;

	}
	
	public void hide(){
		
		Animation slideHide = AnimationUtils.loadAnimation(activity,
				R.anim.slide_up_to_up);
		loadView.startAnimation(slideHide);

		slideHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (loadingMargin != null) {
					float pixels = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, activity
									.getResources().getDisplayMetrics());
					Helpers.LimdeskAnimation(loadingMargin,
							Helpers.ANIMATE_HEIGHT, pixels, 0, 300);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal and the flag reset wait for the animation's end. During the slide-up,
				// isLoading() still returns true.
				rv.removeView(loadView);
				isLoading = false;
			}
		});
		
		
	}
	
	public boolean isLoading(){
		return isLoading;
	}
}
