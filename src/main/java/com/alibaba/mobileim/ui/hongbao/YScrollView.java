/*
 * Extends ScrollView to report its vertical scroll offset to a listener. Each touch event reports
 * the current offset. After the finger lifts, a handler polls every 5 ms until the offset stops
 * changing, which covers the fling that continues after touch ends.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class YScrollView extends ScrollView {

    public interface OnScrollListener{
        void onScroll(int scrollY);

    }

    private OnScrollListener onScrollListener;
    private int lastScrollY;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, normally
     * the UI thread, so getScrollY and the listener run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // keep polling while the view is still scrolling
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            // The listener is also called on the tick where the offset has stopped changing, so
            // its last value is the resting position.
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }
        }
    };

    public YScrollView(Context context) {
        this(context, null);
    }

    public YScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener != null) {
            // Saving the offset here gives the post-release polling a baseline to compare against.
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Polling begins 50 ms after release. From then on each tick reschedules itself
                // while the offset keeps changing.
                handler.sendMessageDelayed(handler.obtainMessage(), 50);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
