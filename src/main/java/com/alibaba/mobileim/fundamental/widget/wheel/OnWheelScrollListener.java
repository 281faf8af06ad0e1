package com.alibaba.mobileim.fundamental.widget.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
	
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
	
	/**
     * Callback method to be invoked when scrolling is finished.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
