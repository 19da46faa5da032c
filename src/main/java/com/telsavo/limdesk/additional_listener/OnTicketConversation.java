package com.telsavo.limdesk.additional_listener;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.telsavo.limdesk.LoadNotification;
import com.telsavo.limdesk.R;

/**
 * Listener wychwytujący zmiany w zawartości activity. Tutaj wykrywany jest moment otworzenia i zamknięcia klawiatury.
 * W obu przypadkach scrollView jest przewijany w dół.
 */
public class OnTicketConversation implements ViewTreeObserver.OnGlobalLayoutListener {
    Activity activity;
    View view;
    ScrollView scrollView;
    LoadNotification loadNotification;

    public OnTicketConversation(Activity activity, View view, ScrollView scrollView, LoadNotification loadNotification) {
        this.activity = activity;
        this.view = view;
        this.scrollView = scrollView;
        this.loadNotification = loadNotification;
    }

    @Override
    public void onGlobalLayout() {
        // Layout changes are ignored while a notification load is running.
        if (loadNotification.isLoading()) return;

        // The keyboard counts as shown when the root is taller than this view by more than a third
        // of the view's height. For example, a root of 1920 and a view of 1000 give a gap of 920,
        // which is more than 333, so it counts as shown.
        int heightDiff = view.getRootView().getHeight() - view.getHeight();
        if (heightDiff > view.getHeight() / 3) {
            Log.i("Keyboard", "show " + heightDiff + " ROOT: " + view.getRootView().getHeight());

            scrollView.fullScroll(View.FOCUS_DOWN);

            // While the keyboard is up, the pager stops taking focus and clicks, and the action
            // bar is hidden; both come back when it goes down.
            ViewPager vp = (ViewPager) view.getRootView().findViewById(R.id.ticket_pager);
            vp.setFocusableInTouchMode(false);
            vp.setFocusable(false);
            vp.setClickable(false);

            ((ActionBarActivity) activity).getSupportActionBar().hide();
        }
        else {
            Log.i("Keyboard", "hide " + heightDiff + " ROOT: " + view.getRootView().getHeight());
            scrollView.fullScroll(View.FOCUS_DOWN);
            view.setFocusableInTouchMode(true);
            // The pager takes focus again, as it did before the keyboard came up.
            ((ViewPager) view.getRootView().findViewById(R.id.ticket_pager)).setFocusable(true);
            ((ActionBarActivity) activity).getSupportActionBar().show();

        }
    }
}
