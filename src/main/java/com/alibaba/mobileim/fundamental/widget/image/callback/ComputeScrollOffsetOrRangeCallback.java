package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature of a FeatureImageView that takes part in the view's scroll bars.
 */
public interface ComputeScrollOffsetOrRangeCallback {

	int interceptComputeHorizontalScrollOffset();

	int interceptComputeHorizontalScrollRange();

	int interceptComputeVerticalScrollOffset();

	int interceptComputeVerticalScrollRange();
}
