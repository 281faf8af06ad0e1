/*
 * Draws a ring-style progress indicator: a full oval in the background colour, with an arc in the
 * bright colour on top. The arc starts at 0 degrees (3 o'clock, since mStart is never assigned)
 * and sweeps clockwise by position times degrees-per-unit. Attributes are read by index from the
 * styleable: background colour, arc colour, then stroke width, defaulting to white, white and 10
 * px.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.mobileim.R;

public class CircleProgress extends View {
	private Paint mPaints = new Paint();
	private Paint mBgPaints = new Paint();
	private RectF mOvals;
	private float mSweep;
	private float mStart;

	/**
	 * Degrees per unit. The default of 1 makes a position equal to degrees until setSum is called.
	 */
	private float mEach = 1f;
	
	private int mStrokeWidth;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
		int color = array.getColor(0, 0xFFFFFFFF);						
		int brightcolor = array.getColor(1, 0xFFFFFFFF);						
		mStrokeWidth = array.getDimensionPixelSize(2, 10);
		mPaints.setAntiAlias(true);
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(mStrokeWidth);
		mPaints.setColor(brightcolor);
		
		mBgPaints.setAntiAlias(true);
		mBgPaints.setStyle(Paint.Style.STROKE);
		mBgPaints.setStrokeWidth(mStrokeWidth);
		mBgPaints.setColor(color);	
		array.recycle();
	}
	
	public void setSum(float sum){
		// For example, a sum of 10 gives 36 degrees per unit, so position 5 sweeps 180 degrees. A
		// sum of 0 yields infinity through float division.
		this.mEach = 360f/sum;
		// Resets the sweep but does not call invalidate; the arc changes on the next draw.
		mSweep = 0;
	}
	
	public void setSweep(int position){
		mSweep = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is computed once, at the first draw, and inset by the stroke width on every
		// side so the stroke stays inside the view.
		if(mOvals == null){
			int width = this.getWidth();
			int height = this.getHeight();
			mOvals = new RectF(mStrokeWidth, mStrokeWidth,
					width - mStrokeWidth,
					height - mStrokeWidth);
		}
		canvas.drawOval(mOvals, mBgPaints);
		canvas.drawArc(mOvals, mStart, mEach * mSweep, false, mPaints);
	}
}
