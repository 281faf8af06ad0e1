/*
 * Pulses a view once per run: it grows to 110% by the halfway point and shrinks back, scaling
 * around the center that initialize records.
 */
package com.alibaba.mobileim.ui.contact.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AdvScaleAnimation extends Animation {
	
	private float mPivotX;
    private float mPivotY;

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		//first half of the animation: scale the view from 1.0 to 1.1
		if(interpolatedTime <= 0.5f){
			// Scale rises linearly with time: at 0.25 it is 1.05, and at 0.5 it reaches 1.1.
			final float scaleX = 1.0f + interpolatedTime * 0.2f;
			final float scaleY = 1.0f + interpolatedTime * 0.2f;
            // A zero pivot, as before initialize has run or for a zero-size view, scales from the
            // top-left corner instead.
            if (mPivotX == 0 && mPivotY == 0) {
                transformation.getMatrix().setScale(scaleX, scaleY);
            } else {
                transformation.getMatrix().setScale(scaleX, scaleY, mPivotX, mPivotY);
            }
		}else{
			//second half: scale the view from 1.1 back to 1.0
			final float scaleX = 1.1f - (interpolatedTime - 0.5f) * 0.2f;
			// Falls linearly from 1.1 at 0.5 to 1.0 at 1.0, so both halves meet at the same value
			// at the midpoint.
			final float scaleY = 1.1f - (interpolatedTime - 0.5f) * 0.2f;
            if (mPivotX == 0 && mPivotY == 0) {
                transformation.getMatrix().setScale(scaleX, scaleY);
            } else {
                transformation.getMatrix().setScale(scaleX, scaleY, mPivotX, mPivotY);
            }
		}
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mPivotX = width * 0.5f;
        mPivotY = height * 0.5f;
    }

}
