package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's measuring.
 */
public interface MeasureCallback {

	void beforeOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

	void afterOnMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
