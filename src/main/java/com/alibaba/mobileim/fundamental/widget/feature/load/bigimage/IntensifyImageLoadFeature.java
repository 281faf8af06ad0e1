/*
 * Base for load features that show a big picture on the host view through an
 * IntensifyImageDelegate, and that turn taps and long presses into listener calls. initialize
 * builds the delegate, scroller and gesture detector, each only while it is still null. The host
 * passes touches in through beforeOnTouchEvent, which feeds the detector only when the host has no
 * TouchFeature, so this feature stays out of the way of one. release cancels the delegate, aborts
 * the scroller and empties the view.
 */
package com.alibaba.mobileim.fundamental.widget.feature.load.bigimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.alibaba.mobileim.fundamental.widget.image.callback.TouchEventCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.TouchFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.taobao.qui.image.IMBaseImageView;

/**
 * A load feature that can show a big picture through an IntensifyImageDelegate, and tells of
 * taps and long presses on it when no TouchFeature of the view does.
 */
public abstract class IntensifyImageLoadFeature extends BaseImageLoadFeature implements TouchEventCallback {

	/** Whether the picture shown is a big one, decoded by mDelegate. */
	protected boolean isBigImage;
	protected IntensifyImageDelegate mDelegate;
	protected OverScroller mScroller;
	private GestureDetector mGestureDetector;
	private IntensifyImage.OnSingleTapListener mOnSingleTapListener;
	private IntensifyImage.OnLongPressListener mOnLongPressListener;

	/**
	 * Prepares showing a big picture in the view; needs the host.
	 */
	protected void initialize(Context context, AttributeSet attrs, int defStyle) {
		// The delegate needs the host, so a call made before there is a host leaves it null; a
		// later call made with a host still creates it.
		if (mDelegate == null && getHost() != null) {
			mDelegate = new IntensifyImageDelegate(getHost());
		}
		if (mScroller == null) {
			mScroller = new OverScroller(context);
		}
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// onSingleTapConfirmed fires only once the detector is sure no double tap
					// follows, so the first tap of a double tap is not reported.
					if (mOnSingleTapListener != null) {
						mOnSingleTapListener.onSingleTap(true);
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (mOnLongPressListener != null) {
						mOnLongPressListener.onLongPress(true);
					}
				}
			});
		}
	}

	public void setOnSingleTapListener(IntensifyImage.OnSingleTapListener listener) {
		mOnSingleTapListener = listener;
	}

	public void setOnLongPressListener(IntensifyImage.OnLongPressListener listener) {
		mOnLongPressListener = listener;
	}

	@Override
	public void restore() {
	}

	@Override
	public void release() {
		if (mDelegate != null) {
			mDelegate.cancel();
		}
		if (mScroller != null) {
			mScroller.abortAnimation();
		}
		// The flag is cleared along with the picture, so a later picture is not taken for a big
		// one.
		isBigImage = false;
		ImageView host = getHost();
		if (host != null) {
			host.setImageDrawable(null);
		}
	}

	private boolean handlesGestures() {
		ImageView host = getHost();
		// A TouchFeature can only be found on an IMBaseImageView, so any other host always lets
		// this feature handle gestures.
		return mGestureDetector != null && !(host instanceof IMBaseImageView
				&& ((IMBaseImageView) host).findIMFeature(TouchFeature.class) != null);
	}

	@Override
	public void beforeOnTouchEvent(MotionEvent event) {
		if (handlesGestures()) {
			mGestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public void afterOnTouchEvent(MotionEvent event) {
	}

	@Override
	public void beforeDispatchTouchEvent(MotionEvent event) {
	}

	@Override
	public void afterDispatchTouchEvent(MotionEvent event) {
	}
}
