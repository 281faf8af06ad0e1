package com.alibaba.mobileim.ui.lightservice.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose header moves at half the scroll speed, so the page slides over it.
 */
public class PullBlurScrollView extends ScrollView {

    private View mHeader;

    public PullBlurScrollView(Context context) {
        this(context, null);
    }

    public PullBlurScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHeader != null) {
            mHeader.setTranslationY(t / 2f);
        }
    }
}
