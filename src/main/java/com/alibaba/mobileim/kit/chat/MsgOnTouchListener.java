/*
 * Watches touches on a message view with a GestureDetector while never consuming them. The view's
 * own handling therefore always continues. Its GestureDetectorSub hands the view to the listener
 * through setLvView for one detector call and clears it afterwards. Any exception reaching onTouch
 * is logged only when IMChannel.DEBUG is set.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

public class MsgOnTouchListener implements View.OnTouchListener{
	private static final String TAG = "MsgOnTouchListener";
	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	private GestureDetectorSub mGestureDetector=null;
	
	public MsgOnTouchListener(Context context, OnGestureAndDoubleTapListenerImpl listenerImpl)
    {
		this.mOnGestureAndDoubleTapListenerImpl = listenerImpl;
		this.mGestureDetector = new GestureDetectorSub(context, this.mOnGestureAndDoubleTapListenerImpl);
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			if(mGestureDetector != null){
				mGestureDetector.onTouchEvent(v, event);
			}
		}catch(Exception e){
			if(e!=null && IMChannel.DEBUG){
				WxLog.d(TAG+"@Enlarge", e.toString());
			}
		}

		// Always false, so gestures are only observed and the view still gets the event through
		// its own onTouchEvent.
		return false;
	}
	
	public static class GestureDetectorSub extends GestureDetector
	{
		private OnGestureAndDoubleTapListenerImpl listener;
		
		public GestureDetectorSub(Context context, OnGestureAndDoubleTapListenerImpl listenerImpl){
			super(context,listenerImpl);
			this.listener = listenerImpl;
		}

		/**
		 * lvView is set for the length of the detector call and cleared in finally. Any exception
		 * is swallowed and the event is reported as not consumed.
		 */
		public boolean onTouchEvent(View v, MotionEvent ev) {
			boolean isConsume = false;
			try{
				if(listener != null){
					listener.setLvView(v);
				}
				isConsume = onTouchEvent(ev);
			}catch(Exception e){
			}finally{
				if(listener != null){
					listener.setLvView(null);
				}
			}
			
			return isConsume;
		}
	}
	
	/**
	 * Implements both gesture interfaces with every callback doing nothing, returning false where
	 * a value is needed.
	 */
	public static class OnGestureAndDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
	{
		private View lvView;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Delegates to the overload that takes the view, which a subclass can override to
			// react to a double tap on that view.
			return onDoubleTap(lvView, e);
		}

		public boolean onDoubleTap(View lvView, MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		public View getLvView()
		{
			return lvView;
		}

		public void setLvView(View lvView)
		{
			this.lvView = lvView;
		}
	}

}
