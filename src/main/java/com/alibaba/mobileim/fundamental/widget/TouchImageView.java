package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.image.feature.extend.TouchFeature;
import com.taobao.qui.image.IMBaseImageView;

/**
 * An image view that is zoomed with two fingers or a double tap, and tells of taps and long
 * presses.
 */
public class TouchImageView extends IMBaseImageView {

	public interface OnImageTouchListener {
		void onSingleTouch();

		void onLongTouch();

		void onScaleBegin();

		void onDoubleTap();
	}

	private final TouchFeature mTouchFeature;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchFeature = new TouchFeature(this);
		addFeature(mTouchFeature);
	}

	public void setOnImageTouchListener(OnImageTouchListener listener) {
		mTouchFeature.setOnImageTouchListener(listener);
	}
}
