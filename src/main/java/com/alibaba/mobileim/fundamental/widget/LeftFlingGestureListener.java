/*
 * Gesture listener that calls a callback on a leftward fling, but only while trigger is set. Every
 * method returns false. onFling only checks the fling: the finger must move left by more than a
 * third of widthPixels, or by more than 20 pixels when the width is not positive, and the
 * horizontal velocity must be nonzero.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class LeftFlingGestureListener implements GestureDetector.OnGestureListener {

    private int widthPixels;
    private LeftFlingCallback leftFlingCallback;

    /**
     * Starts false, so flings are ignored until setTrigger(true) is called.
     */
    private boolean trigger;

    public void setTrigger(boolean trigger) {
        this.trigger = trigger;
    }

    public LeftFlingGestureListener(int widthPixels,
                                    LeftFlingCallback leftFlingCallback) {
        this.widthPixels = widthPixels;
        this.leftFlingCallback = leftFlingCallback;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public void setLeftFlingCallback(LeftFlingCallback leftFlingCallback) {
        this.leftFlingCallback = leftFlingCallback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;

    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (trigger) {
            final int FLING_MIN_DISTANCE;
            // E.g. a width of 1080 needs e1.getX() - e2.getX() above 360, so a swipe from 900 to
            // 500 (400) fires. A rightward swipe gives a negative difference and never fires.
            if (widthPixels > 0)
                FLING_MIN_DISTANCE = widthPixels / 3;
            else
                FLING_MIN_DISTANCE = 20;// 移动最小距离
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > 0) {
                if (leftFlingCallback != null) {
                    leftFlingCallback.callback();
                }
            }
        }
        // Always false, so GestureDetector.onTouchEvent reports the fling as unhandled even when
        // the callback ran.
        return false;


    }

    public interface LeftFlingCallback {
        void callback();
    }
}
