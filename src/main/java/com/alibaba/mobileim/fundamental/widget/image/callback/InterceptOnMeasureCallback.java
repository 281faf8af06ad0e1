package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's measuring.
 */
public interface InterceptOnMeasureCallback {

	/**
	 * @return true when the feature has measured the view itself, with the size in result
	 */
	boolean interceptOnMeasure(int widthMeasureSpec, int heightMeasureSpec, int[] result);
}
