/*
 * TextView that recovers from an ArrayIndexOutOfBoundsException thrown while measuring by
 * resetting its text to the string last given to setContent and measuring once more.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;

public class TribeAnnouceTextView extends TextView {
	private static final String TAG = "TribeAnnouceTextView";
	private String content;
	public TribeAnnouceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TribeAnnouceTextView(Context context) {
		super(context);
	}

	public TribeAnnouceTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContent(String content) {
	    this.content = content;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
		    //捕获这个异常后, 用保存的内容重新setText, 再测量一次
			WxLog.w(TAG, "onMeasure", e);
			// setContent must already hold the displayed text; if it was never called, null is
			// passed here, and an exception from the second measure is not caught.
			setText(content);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
