/*
 * Wraps Android's GestureDetector so the same listener object is both the detector's gesture
 * listener and a first handler of raw touch events.
 */
package com.alibaba.mobileim.gingko.loginmember.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/************************************
 * 先把触摸事件交给监听器处理，监听器未消费时再交给GestureDetector处理
 ***********************************/
public class CustomGestureDetector extends GestureDetector {
	
	/**
	 * Same object passed to super, so it receives both raw events and the detector's gesture
	 * callbacks.
	 */
	CustomOnGestureListener mListener;

	public CustomGestureDetector(Context context, CustomOnGestureListener listener) {
		super(context, listener);
		this.mListener = listener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// A null listener counts as not consuming the event.
		boolean  gestureFlag = mListener != null? mListener.onTouchEvent(ev) : false;
		
		// Short-circuit: when the listener returns true, the base detector never sees that event.
		return gestureFlag || super.onTouchEvent(ev);
		
	}



	

}
