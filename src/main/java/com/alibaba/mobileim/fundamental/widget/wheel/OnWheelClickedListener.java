package com.alibaba.mobileim.fundamental.widget.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
	

	 /**
	  * Called with the wheel that was clicked and the index of the clicked item.
	  */
	 void onItemClicked(WheelView wheel, int itemIndex);
}
