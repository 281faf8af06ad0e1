package com.alibaba.mobileim.gingko.loginmember.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the login screen of one user. It takes no raw touch event for itself, so every event
 * goes on to the detector's own gesture handling.
 */
public class CustomOnGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final Context mContext;
	private final String mUserId;

	public CustomOnGestureListener(Context context, String userId) {
		mContext = context;
		mUserId = userId;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
