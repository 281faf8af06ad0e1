/*
 * Draws a row of dot images, one per child of a bound ViewScroller, with the current screen's dot
 * shown as selected. Binding reads the child count once and builds the dots for the scroller's
 * current index. It then registers a callback on the scroller that rebuilds the dots on each
 * screen change and forwards the index to the listener set through setScrollToScreenCallback. That
 * listener field is read when the callback fires, so it may be set before or after binding.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.R;

public class PageControlView extends LinearLayout {

    private Context context;
    private int count;
    private scrollSreenCallback scrollToScreenCallback;

    public void bindScrollViewGroup(final ViewScroller scrollViewGroup) {
        // The count is captured only here, so children added to the scroller later get no dots
        // until it is bound again.
        this.count = scrollViewGroup.getChildCount();
        generatePageControl(scrollViewGroup.getCurrentScreenIndex());
        scrollViewGroup.setScrollToScreenCallback(new ViewScroller.ScrollToScreenCallback() {

            @Override
            public void callback(int currentIndex) {
                generatePageControl(currentIndex);
                // Dots are redrawn even when no listener is set.
                if (scrollToScreenCallback != null) {
                    scrollToScreenCallback.callback(currentIndex);
                }
            }
        });
    }

    public PageControlView(Context context) {
        super(context);
        init(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    private void generatePageControl(int currentIndex) {
        // Every change rebuilds the whole row, so the old dots must be removed first or they would
        // pile up.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            if (currentIndex == i) {
                imageView.setImageResource(R.drawable.aliwx_selected);
            } else {
                imageView.setImageResource(R.drawable.aliwx_unselected);
            }
            // Only the gaps between dots get right padding; with three dots, dots 0 and 1 are
            // padded and dot 2 is not.
            if (i < count - 1) {
                imageView.setPadding(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_unit_margin), 0);
            }
            addView(imageView);
        }
    }

    public void setScrollToScreenCallback(scrollSreenCallback scrollToScreenCallback) {
        this.scrollToScreenCallback = scrollToScreenCallback;
    }

    public interface scrollSreenCallback {
        public void callback(int currentIndex);
    }

}
