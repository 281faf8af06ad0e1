package com.alibaba.mobileim.fundamental.widget;

/**
 * Told of the vertical drags over a FrameLayoutEx: each step's distance (positive while the finger
 * moves up), and the drag's end.
 */
public interface ScrollEventListener {

    boolean onScroll(float distanceY);

    void onComplete();
}
