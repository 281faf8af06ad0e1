/*
 * Declares tap and long-press callbacks for a big picture, each given a boolean flag. Also
 * provides an adapter that forwards both callbacks to a TouchImageView.OnImageTouchListener.
 */
package com.alibaba.mobileim.fundamental.widget.feature.load.bigimage;

import com.alibaba.mobileim.fundamental.widget.TouchImageView;

/**
 * The gestures of a big picture.
 */
public interface IntensifyImage {

	interface OnSingleTapListener {
		void onSingleTap(boolean inside);
	}

	interface OnLongPressListener {
		void onLongPress(boolean inside);
	}

	/**
	 * Hands the taps and long presses on to a TouchImageView listener.
	 */
	class TapAndLondPressListener implements OnSingleTapListener, OnLongPressListener {

		private final TouchImageView.OnImageTouchListener mListener;

		public TapAndLondPressListener(TouchImageView.OnImageTouchListener listener) {
			mListener = listener;
		}

		@Override
		public void onSingleTap(boolean inside) {
			// The flag is not passed on, and a null listener makes both calls do nothing.
			if (mListener != null) {
				mListener.onSingleTouch();
			}
		}

		@Override
		public void onLongPress(boolean inside) {
			if (mListener != null) {
				mListener.onLongTouch();
			}
		}
	}
}
