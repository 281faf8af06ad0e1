/*
 * Passes each touch on a message content view first to an optional fling detector, then lets a
 * TextView handle the touch itself. It swallows the release that ends a long click. The long-click
 * flag is set from outside through setIsLongClick and is cleared here on that release or on the
 * next press.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.ActivityNotFoundException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;

public class MsgContentOntouchListener implements View.OnTouchListener {

	private boolean isLongClick = false;
	private FlingGestureDetector rightFlingReturnGestureDetector;
	private static final String TAG = "MsgContentOntouchListener";
	
	public void setIsLongClick(boolean isLongClick){
		this.isLongClick = isLongClick; 
	}
	
	public void setRightFlingReturnGestureDetector(
			FlingGestureDetector rightFlingReturnGestureDetector) {
		this.rightFlingReturnGestureDetector = rightFlingReturnGestureDetector;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouched = true;
		if (rightFlingReturnGestureDetector != null) {
			// The detector sees every event, but its return value is ignored.
			rightFlingReturnGestureDetector.onTouch(v, event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
			// Consume the release that ends a long click
			isLongClick = false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isLongClick = false;
			}
			if (v instanceof TextView) {
				try {
					// If the view's own handling throws, the exception is logged and the touch
					// still counts as handled, because isTouched stays true.
					isTouched = v.onTouchEvent(event);
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG,e);
				} catch (SecurityException e) {
					WxLog.w(TAG,e);
				}
			} else {
				isTouched = false;
			}
		}
		return isTouched;
	}

}
