/*
 * Recognises a mostly horizontal fling and reports its direction to a FlingCallback. The host must
 * pass its touch events to onTouch, which feeds them into the internal GestureDetector. Only
 * onFling does any work; the other gesture callbacks do nothing.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动手势的侦测
 */
public class FlingGestureDetector implements GestureDetector.OnGestureListener {
	private Context mContext;
	
	private GestureDetector mGestureDetector;
	//水平最小滑动距离、垂直最大偏移距离及水平最小速度
	private int minXDistance, maxYDistance, minVelocityX = 800;
	private DisplayMetrics dm;
	private FlingCallback mCallback;
	
	public FlingGestureDetector(Context context,FlingCallback callback,DisplayMetrics displayMetrics){
		mContext = context;
		mGestureDetector = new GestureDetector(mContext, this);
		mCallback = callback;
		dm = displayMetrics;
	}
	
		public boolean onTouch(View v, MotionEvent event) {
		if(event != null && v != null && mGestureDetector != null){
		return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}
	
		@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
		@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
		@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
		@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
		@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
		@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1 == null || e2 == null){
		return false;
		}
		// The thresholds scale with screen size. On a 1080×1920 display a fling needs more than
		// 270 px of horizontal travel, less than 274 px of vertical drift (1920/7 by integer
		// division), and a horizontal speed above 800.
		minXDistance = dm.widthPixels/4;
		maxYDistance = (int) (dm.heightPixels/7);
		// Rightward movement calls onRightFling and leftward movement calls onLeftFling. The
		// method returns false in both cases, so the event is not consumed.
		if(e2.getRawX() - e1.getRawX() > minXDistance
				&& Math.abs(e2.getRawY() - e1.getRawY()) < maxYDistance
				&& Math.abs(velocityX) > minVelocityX){ // left to right
			mCallback.onRightFling();
			return false;
		}else if(e1.getRawX() - e2.getRawX() > minXDistance
				&& Math.abs(e1.getRawY() - e2.getRawY()) < maxYDistance
				&& Math.abs(velocityX) > minVelocityX){ // right to left
			mCallback.onLeftFling();
			return false;
		}
		return false;
	}

    public interface FlingCallback{

        void onRightFling();

        void onLeftFling();
    }
}
