/*
 * Routes touches on a message's content view first through a GestureDetector whose callbacks can
 * see that view. For TextViews it then passes them to the view's own onTouchEvent. A long-click
 * flag set from outside makes the next ACTION_UP be consumed and cleared, and ACTION_DOWN clears
 * it too. The listener receives the touched view through setLvView only for the span of one
 * detector call, and the base callbacks do nothing.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 *消息内容block的touch事件监听类
 */
public class MessageContentOnTouchListener implements View.OnTouchListener{
	private GestureDetectorSub mGestureDetector=null;
	private boolean isLongClick;
	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	public MessageContentOnTouchListener(Context context,OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl){
		this.mOnGestureAndDoubleTapListenerImpl = mOnGestureAndDoubleTapListenerImpl;
		this.mGestureDetector = new GestureDetectorSub(context, this.mOnGestureAndDoubleTapListenerImpl);
	}
	
	/**
	 * The no-argument form leaves the detector null, so only the long-click and TextView paths
	 * apply.
	 */
	public MessageContentOnTouchListener(){
	}
	
	public void setIsLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isConsume = false;
		// After a long click, the release is swallowed and never reaches the detector or the view.
		if(event.getAction() == MotionEvent.ACTION_UP && isLongClick){
			isLongClick = false;
			return true;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isLongClick = false;
		}
		
		// When the detector consumes the event, processing ends before the view sees it.
		if(mGestureDetector != null && mGestureDetector.onTouchEvent(v, event)){
			return true;
		}

		// Only TextViews get the event forwarded; for other views the result stays false.
		// ActivityNotFoundException and SecurityException from the view's handling count as
		// consumed, while a NullPointerException leaves the result false.
		if (v instanceof TextView) {
			try {
				isConsume = v.onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				return true;
			}catch (SecurityException e) {
				e.printStackTrace();
				return true;
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return isConsume;
	}
	
	public static class GestureDetectorSub extends GestureDetector{
		private OnGestureAndDoubleTapListenerImpl listener;
		
		public GestureDetectorSub(Context context, OnGestureAndDoubleTapListenerImpl listener){
			super(context,listener);
			this.listener = listener;
		}

		/**
		 * Publishes the view to the listener only while the detector runs, and the finally clears
		 * it again. Exceptions from the detector are swallowed and reported as not consumed.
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
			// Forwards to the view-aware overload using the view set by GestureDetectorSub;
			// outside such a call lvView is null.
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
