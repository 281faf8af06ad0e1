package com.alibaba.mobileim.fundamental.widget.image.callback;

import android.view.MotionEvent;

/**
 * A feature of a FeatureImageView that takes part in the view's touch handling.
 */
public interface TouchEventCallback {

	void beforeOnTouchEvent(MotionEvent event);

	void afterOnTouchEvent(MotionEvent event);

	void beforeDispatchTouchEvent(MotionEvent event);

	void afterDispatchTouchEvent(MotionEvent event);
}
