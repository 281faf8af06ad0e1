/*
 * Draws two concentric rings over the image while recording. A faint ring grows from the inner
 * radius to the outer radius and starts over. A second ring has a stroke width that follows the
 * recording volume, easing toward the latest value. startRecordinging resets the animation and
 * posts the view itself as a Runnable. Each run advances one frame, invalidates, and reposts after
 * 5 ms until stopRecording removes the callback and hides the view. setVolume only sets the
 * target; run does the easing.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.R;

public class ASRRecordingView extends ImageView implements Runnable {
	private Handler mHandler = new Handler();
	private Paint paint = new Paint();
	private float mOuterRadius;
	private float mInnerRadius;
	private float mStrokeWidth;
	private float mCurrentRecordingRadius;// 当前环形绘制半径
	private float mCurrentVolumeRadius;// 当前音量实体圆半径
	private float mCurrentVolumeStrokeWidth; // 当前音量实体环形宽度
	/**
	 * run maps this onto the gap between the radii as volume/100, so 100 fills the whole gap.
	 */
	private int mTargetVolume;
	private int mCurrentVolume;
	/**
	 * Records the direction of the latest change, and run only eases the volume in that direction.
	 */
	private boolean mIsLow;
	
	/**
	 * Used as the frame delay in milliseconds and also as the divisor for each easing step.
	 */
	private static final int PERIOD_TIME = 5;
	
	public ASRRecordingView(Context context) {
		super(context);
		init(context);
	}

	public ASRRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ASRRecordingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// The dimensions are diameters, so they are halved to get radii.
		mInnerRadius = context.getResources().getDimension(R.dimen.asr_recording_inner_size) / 2;
		mOuterRadius = context.getResources().getDimension(R.dimen.asr_recording_max_size) / 2;
		mStrokeWidth = context.getResources().getDimension(R.dimen.asr_recording_stroken_width);
	}
	
	public void startRecordinging() {
		mCurrentRecordingRadius = mInnerRadius;
		mCurrentVolumeRadius = mInnerRadius;
		mCurrentVolumeStrokeWidth = 0;
		mCurrentVolume = 0;
		setVisibility(View.VISIBLE);
		// Starts the frame loop; each run reposts itself.
		mHandler.post(this);
	}
	
	public void setVolume(int volume) {
		mTargetVolume = volume;
		// A target equal to the current volume counts as not low.
		mIsLow = mTargetVolume < mCurrentVolume ;
	}
	
	public void stopRecording() {
		// Removing the pending frame stops the loop, since run only continues by reposting.
		mHandler.removeCallbacks(this);
		setVisibility(View.GONE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This colour has a zero alpha byte, so the setAlpha calls after it supply the opacity: 25
		// of 255 for the sweep ring and 50 for the volume ring.
		paint.setColor(0x1C7EFB);
		paint.setAntiAlias(true);		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setAlpha(25);
		
		float bottom = getBottom();
		float top = getTop();

		// The centre x is the outer radius, and the centre y is half the view height, because
		// bottom minus top is the height.
		canvas.drawCircle(mOuterRadius, (bottom - top)/2, mCurrentRecordingRadius, paint);
		paint.setAlpha(50);
		paint.setStrokeWidth(mCurrentVolumeStrokeWidth);
		canvas.drawCircle(mOuterRadius, (bottom - top)/2, mCurrentVolumeRadius, paint);
	}

	@Override
	public void run() {
		invalidate();
		// The ring grows 2 px per frame and resets to the inner radius once it passes the outer
		// radius.
		mCurrentRecordingRadius += 2;
		if (mCurrentRecordingRadius > mOuterRadius) {
			mCurrentRecordingRadius = mInnerRadius;
		}
		if (mCurrentVolume != mTargetVolume) {
			// The stroke is computed from the volume before this frame's step, so the drawing lags
			// one step behind. For example, with inner 20, outer 60 and volume 50, the stroke is
			// 20 and the radius is 30, so the band covers radii 20 to 40.
			mCurrentVolumeStrokeWidth = mCurrentVolume * (mOuterRadius - mInnerRadius) / 100;
			mCurrentVolumeRadius = mInnerRadius + mCurrentVolumeStrokeWidth / 2;
			if (mCurrentVolume > mTargetVolume && mIsLow) {
				// Moves one fifth of the remaining distance, truncated to an int. For example,
				// going from 50 toward 10 gives 50 - 40/5 = 42.
				mCurrentVolume = (int) (mCurrentVolume - (mCurrentVolume - mTargetVolume)/((float)PERIOD_TIME));
			} else if (mCurrentVolume < mTargetVolume && !mIsLow){
				mCurrentVolume = (int) (mCurrentVolume + (mTargetVolume - mCurrentVolume)/((float)PERIOD_TIME));
			}
		}
		mHandler.postDelayed(this, PERIOD_TIME);
	}
}
