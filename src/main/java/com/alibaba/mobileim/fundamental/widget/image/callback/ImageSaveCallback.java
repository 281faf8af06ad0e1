package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's long clicks.
 */
public interface ImageSaveCallback {

	void beforePerformLongClick();

	void afterPerformLongClick();
}
