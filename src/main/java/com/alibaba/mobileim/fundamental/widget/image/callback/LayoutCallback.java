package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's layout.
 */
public interface LayoutCallback {

	void beforeOnLayout(boolean changed, int left, int top, int right, int bottom);

	void afterOnLayout(boolean changed, int left, int top, int right, int bottom);
}
