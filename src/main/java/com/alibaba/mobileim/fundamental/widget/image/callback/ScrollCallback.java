package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's scrolling.
 */
public interface ScrollCallback {

	void beforeComputeScroll();

	void afterComputeScroll();
}
