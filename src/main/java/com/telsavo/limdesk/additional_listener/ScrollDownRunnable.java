/*
 * Scrolls the given ScrollView to its bottom whenever it runs, as a Runnable that can be posted to
 * a handler or a view.
 */
package com.telsavo.limdesk.additional_listener;

import android.view.View;
import android.widget.ScrollView;

public class ScrollDownRunnable implements Runnable {

    ScrollView scrollView;

    public ScrollDownRunnable(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
