/*
 * ScrollView that scrolls to its bottom whenever its height shrinks.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SelectScrollView extends ScrollView {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SelectScrollView(Context context) {
    	super(context);
    }
    
    public SelectScrollView(Context context,AttributeSet attrs) {
    	super(context,attrs);
    }
    
    public SelectScrollView(Context context,AttributeSet attrs,int defStyle) {
    	super(context,attrs,defStyle);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		
		if (h < oldh) {
			// Posted to the main looper to run 100 ms later rather than inside onSizeChanged,
			// which is called during layout; each shrink posts its own runnable and none is
			// cancelled.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		}
    }
}
