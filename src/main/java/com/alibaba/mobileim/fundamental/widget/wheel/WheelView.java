/*
 * rebuild replaces all rows whenever the adapter, its data, the visible count or the current item
 * changes. It shows mVisibleItems / 2 rows on each side of the current item, using the adapter's
 * empty items past either end. A vertical drag is turned into whole-row steps through
 * setCurrentItem, which rebuilds and then notifies the changing listeners. After the children
 * draw, dispatchDraw lays gradient shadows over the rows above and below the middle one.
 */
package com.alibaba.mobileim.fundamental.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.mobileim.fundamental.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows the adapter's items around the current one, which sits in the middle;
 * dragging up or down moves the current item one row per row height dragged. The top and bottom
 * rows fade through the shadow colours.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    /**
     * Start, middle and end colours of each shadow, from the outer edge inward.
     */
    private int[] mShadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    private final Paint mShadowPaint = new Paint();
    /**
     * The Y where the last whole row step was counted, not always where the finger went down.
     */
    private float mTouchY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Keeps the current item inside the new adapter; an empty or null adapter gives 0.
        if (mCurrentItem >= getItemsCount()) {
            mCurrentItem = Math.max(0, getItemsCount() - 1);
        }
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        // The same index is also ignored, so listeners hear only real changes.
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        // Listeners run after the rows are rebuilt, with the old and new index.
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void setShadowColor(int start, int middle, int end) {
        mShadowColors = new int[]{start, middle, end};
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // E.g. current 0 and 5 visible shows indices -2 to 2, and -2 and -1 become empty items; an
        // even count of 4 also gives half 2 and so 5 rows.
        int half = mVisibleItems / 2;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item = i >= 0 && i < getItemsCount() ? mAdapter.getItem(i, null, this) : mAdapter.getEmptyItem(null, this);
            // A blank view stands in, so the row count stays the same.
            if (item == null) {
                item = new View(getContext());
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                // Taking the down event is what lets the move events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // E.g. height 250 with 5 rows gives 50; the floor of 1 avoids dividing by zero.
                int rowHeight = getChildCount() > 0 ? Math.max(1, getHeight() / getChildCount()) : 1;
                // Dragging up gives a positive count and a later item; the cast truncates, so 120
                // px at 50 per row is 2 rows.
                int rows = (int) ((mTouchY - event.getY()) / rowHeight);
                if (rows != 0) {
                    // Keeps the leftover; in the example 100 is taken off mTouchY and 20 px
                    // carries into the next move.
                    mTouchY -= rows * rowHeight;
                    // Clamped to the last item, so a long drag past either end stops there.
                    setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + rows)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Divides first: height 250 with 5 visible gives 50 × 2 = 100 px for each shadow.
        int shadowHeight = getHeight() / Math.max(1, mVisibleItems) * (mVisibleItems / 2);
        if (shadowHeight <= 0) {
            return;
        }
        // With null positions the three colours are spread evenly from the top edge down.
        mShadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, mShadowColors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), shadowHeight, mShadowPaint);
        // Runs upward from the bottom edge, mirroring the top shadow.
        mShadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowHeight, mShadowColors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() - shadowHeight, getWidth(), getHeight(), mShadowPaint);
    }
}
