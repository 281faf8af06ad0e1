package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's size changes.
 */
public interface SizeChangeCallback {

	void beforeOnSizeChanged(int w, int h, int oldw, int oldh);

	void afterOnSizeChanged(int w, int h, int oldw, int oldh);
}
