package com.alibaba.mobileim.fundamental.widget.image.callback;

import android.graphics.Canvas;

/**
 * A feature of a FeatureImageView that takes part in the view's drawing.
 */
public interface InterceptOnDrawCallback {

	/**
	 * @return true when the feature has drawn the view itself
	 */
	boolean interceptOnDraw(Canvas canvas);
}
