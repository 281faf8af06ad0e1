/*
 * Places its visible children side by side from the left padding edge, each at its measured width
 * plus margins, and hides every child from the first one that would cross the right padding edge
 * onward. onMeasure takes the full given width and the tallest child's height plus vertical
 * padding. onLayout then walks the children in order, keeping a running x. The generate and check
 * methods below give every child MarginLayoutParams, which both passes rely on.
 */
package com.alibaba.mobileim.ui.lightservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in one row, left to right; a child that would not fit in the width is
 * not shown.
 */
public class OverflowHiddenLayout extends ViewGroup {

    public OverflowHiddenLayout(Context context) {
        this(context, null);
    }

    public OverflowHiddenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No width used so far is passed, so each child may be measured as wide as the whole
            // row; overflow is decided only in onLayout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int right = r - l - getPaddingRight();
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int start = x + lp.leftMargin;
            int end = start + child.getMeasuredWidth();
            // Once one child overflows, full stays true, so later children are hidden even if they
            // are narrower. Example: width 300 with padding 10 on each side gives right 280; three
            // 100-wide children without margins land at 10–110 and 110–210, and the third would
            // end at 310, so it is hidden.
            full = full || end > right;
            if (full) {
                // A zero-size frame keeps the child out of sight without changing its visibility,
                // so the next measure still includes it.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int top = getPaddingTop() + lp.topMargin;
            child.layout(start, top, end, top + child.getMeasuredHeight());
            x = end + lp.rightMargin;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
