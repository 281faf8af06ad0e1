/*
 * Zooms and pans the host's picture through three matrices. A base matrix fits the drawable
 * centred in the view, a supplementary matrix holds the user's zoom and pan, and their product is
 * what the view draws with. Touches come in through beforeOnTouchEvent to a scale detector and a
 * gesture detector. Every change goes through apply(), which refits the base matrix when the
 * drawable has changed and keeps the picture within the view; a layout change refits as well.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.LayoutCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.TouchEventCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

/**
 * Lets the picture of an image view be zoomed with two fingers or a double tap and moved while
 * zoomed, and tells a listener of taps, long presses, double taps and zooms.
 */
public class TouchFeature extends AbsFeature<ImageView> implements TouchEventCallback, LayoutCallback {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TouchImageView.OnImageTouchListener mListener;
	private Drawable mFittedDrawable;

	public TouchFeature(ImageView host) {
		setHost(host);
	}

	@Override
	public void constructor(Context context, AttributeSet attrs, int defStyle) {
	}

	public void setOnImageTouchListener(TouchImageView.OnImageTouchListener listener) {
		mListener = listener;
	}

	@Override
	public void setHost(ImageView host) {
		super.setHost(host);
		if (host == null) {
			return;
		}
		// A clickable ImageView returns true from onTouchEvent for the down event, so it goes on
		// getting the rest of each gesture.
		host.setClickable(true);
		Context context = host.getContext();
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTouch();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) {
					mListener.onLongTouch();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDoubleTap();
				}
				// A double tap on a zoomed picture shows the whole picture again; otherwise it
				// zooms to twice the fitted size around the tap.
				if (isZOOMMode()) {
					ScaleImage();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is ignored at the fitted size, where apply would centre the picture
				// again anyway.
				if (isZOOMMode()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (mListener != null) {
					mListener.onScaleBegin();
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * Whether the picture is zoomed in.
	 */
	public boolean isZOOMMode() {
		// The small margin over 1 lets float error left after zooming back out still count as not
		// zoomed.
		return getScale() > 1.01f;
	}

	/**
	 * Shows the whole picture again.
	 */
	public void ScaleImage() {
		mSuppMatrix.reset();
		apply();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// The zoom only ever scales both axes alike and never rotates, so the x scale is the whole
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float scale, float focusX, float focusY) {
		// The target is kept between 1 and 4 and turned into a factor on the current zoom. At zoom
		// 1.5, a pinch factor of 4 asks for 6, which becomes 4, a factor of about 2.67.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	private void fitBase() {
		ImageView host = getHost();
		Drawable drawable = host.getDrawable();
		mFittedDrawable = drawable;
		mBaseMatrix.reset();
		// A drawable or view without a size leaves the base matrix as identity. The drawable is
		// still recorded, so apply doesn't refit on every call.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| host.getWidth() == 0 || host.getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, host.getWidth(), host.getHeight());
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	/**
	 * Shows the picture through the zoom, kept within the view: no gap where it is larger than the
	 * view, centred where it is smaller.
	 */
	private void apply() {
		ImageView host = getHost();
		if (host == null || host.getDrawable() == null) {
			return;
		}
		if (host.getDrawable() != mFittedDrawable) {
			fitBase();
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable drawable = host.getDrawable();
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		float dx = 0;
		float dy = 0;
		int width = host.getWidth();
		int height = host.getHeight();
		// On each axis, a picture no wider than the view is centred: in a view 1000 wide, a
		// picture 800 wide at left 50 gives dx 50 and ends at left 100. A wider picture is shifted
		// only to close a gap, so one 2000 wide at left 100 gives dx -100.
		if (mRect.width() <= width) {
			dx = (width - mRect.width()) / 2 - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < width) {
			dx = width - mRect.right;
		}
		if (mRect.height() <= height) {
			dy = (height - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < height) {
			dy = height - mRect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		// The draw matrix is built again because the correction was added to the supplementary
		// matrix, where it stays for later zooms.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		host.setScaleType(ImageView.ScaleType.MATRIX);
		host.setImageMatrix(mDrawMatrix);
	}

	@Override
	public void beforeOnTouchEvent(MotionEvent event) {
		if (getHost() == null) {
			return;
		}
		mScaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so the fingers' movement is not also
		// taken as a pan.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// While the picture is zoomed, the parent, such as a pager, is asked not to take the
		// touches, so a drag pans the picture.
		if (isZOOMMode() && getHost().getParent() != null) {
			getHost().getParent().requestDisallowInterceptTouchEvent(true);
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

	@Override
	public void beforeOnLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	public void afterOnLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed && getHost() != null && getHost().getDrawable() != null) {
			fitBase();
			apply();
		}
	}
}
