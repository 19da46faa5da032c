/*
 * The pager asks for pages by position. The same view object is added and returned as its key,
 * which isViewFromObject matches by identity, and destroyItem only detaches it, so the pages keep
 * their state across swipes.
 */
package com.telsavo.limdesk.elements;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager pages that are plain views built up front; their builders hold them, so they are only
 * added to and removed from the pager.
 */
public class PagesAdapter extends PagerAdapter {

    private final View[] pages;

    /**
     * Keeps the array as given; its length and order become the page count and page order.
     */
    public PagesAdapter(View... pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
