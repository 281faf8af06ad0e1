/*
 * Horizontal scroll view that tells a listener the scroll position once scrolling settles after
 * the finger lifts. onTouchEvent starts a polling chain on ACTION_UP. checkIfScrollStopped then
 * compares getScrollX with the value kept in initialX, reposting itself until two samples agree,
 * and calls the registered OnScrollStopListener. checkGeneration is shared by all chains, so only
 * the chain from the latest call can report. Over-scroll events are logged and then handled as
 * usual.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.alibaba.mobileim.channel.util.WxLog;

public class HorizontalWithOnStopScrollView extends
        HorizontalScrollView {

    /**
     * Last sampled horizontal offset; each posted run compares the current offset against it.
     */
    int initialX = 0;

    /**
     * Raised by each checkIfScrollStopped call; a posted run whose captured value no longer
     * matches returns without doing anything.
     */
    private int checkGeneration = 0;

    public HorizontalWithOnStopScrollView(Context context) {
        super(context);
    }

    public HorizontalWithOnStopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalWithOnStopScrollView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public HorizontalWithOnStopScrollView(Context context, AttributeSet attrs,
                                          int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP starts a check; every event still goes to the default handling, so normal
        // scrolling and flinging keep working.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                checkIfScrollStopped();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 检查滚动是否停止
     **/
    private void checkIfScrollStopped() {
        // Samples X now and again 100 ms later. The listener fires once two samples match;
        // otherwise the check reposts itself, so a long fling is followed until it settles. Each
        // ACTION_UP starts a new chain, and any earlier chain ends at its next run.
        final int generation = ++checkGeneration;
        initialX = getScrollX();
        HorizontalWithOnStopScrollView.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // E.g. a run posted by the first ACTION_UP holds 1; a second ACTION_UP raises the
                // counter to 2, so the older run stops here.
                if (generation != checkGeneration) {
                    return;
                }
                int newX = getScrollX();
                // Equal samples 100 ms apart count as stopped: 240 then 240 reports 240, while 240
                // then 310 starts another check from 310.
                if (initialX == newX) {
                    if (listener != null) {
                        listener.onScrollStopped(newX);
                    }
                } else {
                    initialX = newX;
                    checkIfScrollStopped();
                }
            }
        }, 100);
    }

    /**
     * Null until set; the check still runs but reports nothing.
     */
    OnScrollStopListener listener;

    public void setOnScrollStoppedListener(OnScrollStopListener listener) {
        this.listener = listener;
    }

    public interface OnScrollStopListener {
        void onScrollStopped(int x);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressLint("NewApi")
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // Logs each over-scroll with its offsets and clamp flags before the default behaviour
        // runs.
        WxLog.d("test", "HorizontalWithOnStopScrollView onOverScrolled" + scrollX + " " + scrollY + " " + clampedX
                + " " + clampedY);
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
