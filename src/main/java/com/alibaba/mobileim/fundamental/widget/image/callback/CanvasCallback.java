package com.alibaba.mobileim.fundamental.widget.image.callback;

import android.graphics.Canvas;

/**
 * A feature of a FeatureImageView that takes part in the view's drawing.
 */
public interface CanvasCallback {

	void beforeDraw(Canvas canvas);

	void afterDraw(Canvas canvas);

	void beforeDispatchDraw(Canvas canvas);

	void afterDispatchDraw(Canvas canvas);

	void beforeOnDraw(Canvas canvas);

	void afterOnDraw(Canvas canvas);
}
