package com.alibaba.mobileim.ui.lightservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that tells its listener when its size changes (the soft keyboard opening or
 * closing under a popup, say).
 */
public class ListenSizeChangedRelativeLayout extends RelativeLayout {

    public interface SizeChangeListener {
        void onSizeChange(int w, int h, int oldw, int oldh);
    }

    private SizeChangeListener mSizeChangeListener;

    public ListenSizeChangedRelativeLayout(Context context) {
        this(context, null);
    }

    public ListenSizeChangedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onSizeChange(w, h, oldw, oldh);
        }
    }
}
