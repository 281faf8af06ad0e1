/*
 * Debounces clicks per integer key and enlarges the touch area of small views. Click checks
 * compare SystemClock.elapsedRealtime against the last accepted time for the key, stored in a map
 * bounded at 100 keys. The tap helpers post work to the view's parent so the hit rect is read
 * after layout, and they mark the view with a tag under view_click_flag so the change is not
 * repeated.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.R;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 点击的简单工具类
 */
public class IMClickManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	public volatile static IMClickManager mInstance = null;
	public static int clickReginExpandedFlag = R.id.view_click_flag;
	
	/**
	 * The three isClickable methods share this map, so a click accepted by one updates the time
	 * the others see for the same index.
	 */
	private IMLRUMap<Integer,Long> laskClickTimeMap = new IMLRUMap<Integer,Long>(100);
	
	public static IMClickManager getInstance() {
		if(mInstance == null){
		 synchronized (IMClickManager.class) {
			 if(mInstance == null){
				 mInstance = new IMClickManager();
			 }
		 }
		
		}
		 return mInstance;
	}

	/**
	 * 是否可以点击，同一index在1秒内只允许点击一次。
	 */
	public boolean isClickable1s(Integer index) {
		// The first click for an index is allowed and recorded. Refused clicks do not update the
		// time, so the window runs from the last accepted click: accepted at 5000 ms, refused at
		// 5600 (600 < 1000), accepted again at 6000.
		Long lastClickTime = laskClickTimeMap.get(index);
		if(lastClickTime == null){
			laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
			return true;
		}
		if(SystemClock.elapsedRealtime() - lastClickTime < 1000L){
			return false;
		}
		laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
		return true;
					
	}
	
	/**
	 * 是否可以点击，同一index在700毫秒内只允许点击一次。
	 */
	public boolean isClickable700ms(Integer index) {
		Long lastClickTime = laskClickTimeMap.get(index);
		if(lastClickTime == null){
			laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
			return true;
		}
		// For example, after a click accepted at 2000 ms, a click at 2699 is refused and one at
		// 2700 is accepted.
		if(SystemClock.elapsedRealtime() - lastClickTime < 700L){
			return false;
		}
		laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
		return true;
		
	}
	
	/**
	 * 是否可以点击，同一index在200毫秒内只允许点击一次。
	 */
	public boolean isClickable200ms(Integer index) {
		Long lastClickTime = laskClickTimeMap.get(index);
		if(lastClickTime == null){
			laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
			return true;
		}
		if(SystemClock.elapsedRealtime() - lastClickTime < 200L){
			return false;
		}
		laskClickTimeMap.put(index, SystemClock.elapsedRealtime());
		return true;
		
	}
	/**
	* 针对小图标，在不改动图标布局的情况下提升用户点击体验
	* @param smallIcon 
	* 		设计的小图标view，原来的大小
	*/
	public void setEasyierToTap(View smallIcon , int leftGp, int RightGap, int topGap, int bottomGap){
		 // The tag makes this a one-time change per view. Hit rect coordinates are in the parent's
		 // space, so a rect of (10,10,50,50) with every gap 20 becomes (-10,-10,70,70). A parent
		 // holds only one TouchDelegate, so a later call for a sibling replaces this one.
		 if(smallIcon != null&&smallIcon.getTag(clickReginExpandedFlag) == null){
		    final View parent = (View) smallIcon.getParent();
		    parent.post(new Runnable() {
		        public void run() {
		            final Rect rect = new Rect();
		            smallIcon.getHitRect(rect);
		            rect.top -= topGap;    // increase top hit area
		            rect.bottom +=bottomGap; // increase bottom hit area
		            rect.left -= leftGp;   // increase left hit area
		            rect.right += RightGap; // increase right hit area
		            parent.setTouchDelegate( new TouchDelegate( rect , smallIcon)); 
		            smallIcon.setTag(clickReginExpandedFlag,true);
		        }
		    });
		 }
	}
	

	
	/**
	 * 当大图标里面有多个子view时，提升小图标的点击体验，TouchDelegate缓存在小图标的tag中
	 *  
	 * @param smallIcon
	 */
	public void setEasyierToTapWhenBigIconHasMulutipleChildren(final View smallIcon , final int leftGp, final int RightGap, final int topGap, final int bottomGap){
		 if(smallIcon != null){
			 final View parent = (View) smallIcon.getParent();
			 // Here the tag holds the TouchDelegate itself, so this method expects that tag slot
			 // to be empty or to hold a TouchDelegate.
			 TouchDelegate touchDelegate = (TouchDelegate) smallIcon.getTag(clickReginExpandedFlag);
			 if(touchDelegate != null){
				 // Reinstalling the cached delegate lets siblings take turns owning the parent's
				 // single delegate without measuring again.
				 parent.setTouchDelegate( touchDelegate);
			 }else{
				 parent.post(new Runnable() {
					 public void run() {
						 // Checked again inside the runnable because two posts can be queued
						 // before either one stores the delegate.
						 TouchDelegate touchDelegate = (TouchDelegate) smallIcon.getTag(clickReginExpandedFlag);
						 if(touchDelegate == null){
							 final Rect rect = new Rect();
							 smallIcon.getHitRect(rect);
							 rect.top -= topGap;    // increase top hit area
							 rect.bottom +=bottomGap; // increase bottom hit area
							 rect.left -= leftGp;   // increase left hit area
							 rect.right += RightGap; // increase right hit area
							 touchDelegate = new TouchDelegate(rect , smallIcon);
							 smallIcon.setTag(clickReginExpandedFlag,touchDelegate);
						 }

						 parent.setTouchDelegate( touchDelegate); 
					 }
				 });
			 }

		 }
	}

	
	/**
	 * 针对小图标，在不改动图标布局的情况下提升用户点击体验, 注意这个方法是通过增加图的边框来提升点击的便捷性 
	 * @param smallIcon 
	 * 		设计的小图标view，原来的大小
	 */
	public void setPaddingMakeItEasyierToTap(final View smallIcon , final int leftGap, final int rightGap, final int topGap, final int bottomGap){
		
		if(smallIcon != null&&smallIcon.getTag(clickReginExpandedFlag) == null){
			final View parent = (View) smallIcon.getParent();
			parent.post(new Runnable() {
				public void run() {
					// Padding grows the view itself and adds to its existing padding, so the
					// layout changes; the tag keeps repeat calls from adding the gaps again.
					smallIcon.setPadding(smallIcon.getPaddingLeft()+leftGap, smallIcon.getPaddingTop()+topGap, smallIcon.getPaddingRight()+rightGap, smallIcon.getPaddingBottom()+bottomGap);
					smallIcon.setTag(clickReginExpandedFlag,true);
				}
			});
		}
	}
}
