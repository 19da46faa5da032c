/*
 * onMeasure and onLayout run the same wrapping walk over the visible children, so each child lands
 * on the line the measure pass counted, and GONE children take no space. Children are measured
 * without margins and placed edge to edge, with padding only around the whole group.
 */
package com.telsavo.limdesk.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child would not fit in
 * the width. Each line is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Content width: padding is taken out here and added back when the size is resolved.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width there is nothing to wrap against: one line.
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;

        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // AT_MOST caps each child at the content width, so no child measures wider than a
            // line. Math.max keeps the size at 0 or more when the padding exceeds the spec.
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), wrap ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x > 0 keeps the first child of a line on it even when that child alone is too wide.
            // Example: maxWidth 100 and widths 60, 50, 30. The 60 goes at x 0; 60+50 > 100 starts
            // a second line; 50+30 fits beside it. The height is the sum of the two line heights.
            if (wrap && x > 0 && x + childWidth > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            width = Math.max(width, x);
        }
        // Adds the last line, which no wrap closed; with no visible children the height stays 0.
        height += lineHeight;

        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Always wraps against the width the parent assigned, because layout has no UNSPECIFIED
        // case.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + childWidth, getPaddingTop() + y + childHeight);
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

}
