/*
 * Shows an error view inflated from a layout id inside the activity's activity_notifi container.
 * It slides the view in and, when loading_error_margin exists, grows that margin to 40dp. A tap on
 * the view, or clearErrors for every child, slides it out, shrinks the margin back to 0 and
 * removes the view once the hide animation ends. Both containers are looked up by id on the
 * activity. The margin may be absent and is null-checked, but activity_notifi has no such check.
 */
package com.telsavo.limdesk;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Class to run Error notifications on bottom of screen.
 * How to use:
 * ErrorNotification.clearErrors(activity);
 * ErrorNotification errorNotification = new ErrorNotification(activity, R.layout.error_layout);
 * errorNotification.showErrorNotification();
 */
public class ErrorNotification {
    /**
     * Used for inflation, resource lookups and loading animations.
     */
    Activity activity;

    /**
     * Container holding the error views; at most one per showErrorNotification call, since it is
     * emptied first.
     */
    LinearLayout rv;
    View errorView;
    //Loading margin resized to 40dp when the error is shown and back to 0 when it is hidden.
    LinearLayout loadingMargin;

    Handler handler = new Handler();

    /**
     * The id is a layout resource; the inflated view hides itself when tapped.
     */
    public ErrorNotification(Activity activity, int id){
        this.activity = activity;

        this.errorView = activity.getLayoutInflater().inflate(id, null);
        this.rv = (LinearLayout) activity.findViewById(R.id.activity_notifi);
        this.loadingMargin = (LinearLayout) activity.findViewById(R.id.loading_error_margin);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorNotification(activity, rv, errorView, loadingMargin);
            }
        });
    }

    public void showErrorNotification(){
        if(loadingMargin != null){
            // Converts 40dp to pixels for the current screen density; for example, 40 becomes 120
            // at a density factor of 3.
            float to = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
            // Always animates from 0, regardless of the margin's current height.
            Helpers.LimdeskAnimation(loadingMargin, Helpers.ANIMATE_HEIGHT, 0, to, 300);
        }

        // Any earlier notification is dropped instantly, without its hide animation, so only this
        // view is shown.
        rv.removeAllViews();

        rv.addView(errorView);
        Animation slideShow = AnimationUtils.loadAnimation(activity, R.anim.slide_up_to_down);
        errorView.startAnimation(slideShow);
    }

    public static void clearErrors(Activity activity){
        LinearLayout rv = (LinearLayout) activity.findViewById(R.id.activity_notifi);
        LinearLayout loadingMargin = (LinearLayout) activity.findViewById(R.id.loading_error_margin);

        // Views are removed only in onAnimationEnd, later, so the child count and indices stay
        // stable while this loop starts every hide animation.
        for(int i = 0; i<rv.getChildCount(); i++) {
            hideErrorNotification(activity, rv, rv.getChildAt(i), loadingMargin);
        }
    }

    /**
     * Static so clearErrors can hide views it did not create; all arguments are final because the
     * listener below captures them.
     */
    public static void hideErrorNotification(final Activity activity, final LinearLayout rv, final View errorView, final LinearLayout loadingMargin){
        Animation slideHide = AnimationUtils.loadAnimation(activity, R.anim.slide_up_to_up);
        errorView.startAnimation(slideHide);

        // Setting the listener right after startAnimation still works, because the animation
        // begins on the next drawing pass.
        slideHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(loadingMargin != null){
                    // Each hidden view shrinks the margin from 40dp to 0, so clearing several
                    // views starts several overlapping shrink animations.
                    float from = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
                    Helpers.LimdeskAnimation(loadingMargin, Helpers.ANIMATE_HEIGHT, from, 0, 300);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the end of the slide so the exit animation stays visible.
                rv.removeView(errorView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
