/*
 * A TextView that, on startFade, becomes visible, fades from opaque to transparent over two
 * seconds, and then hides itself as GONE.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class FadeTextView extends TextView {

	private Animation alphaAnimation = null;
	private View mView;

	public FadeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
		mView = this;
	}

	public FadeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mView = this;
	}

    public void startFade() {
        setVisibility(View.VISIBLE);
        // Alpha 1 to 0 runs from fully opaque to fully transparent.
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view would return to full opacity when the animation ends,
                // so it is hidden here instead.
                mView.setVisibility(View.GONE);
            }
        });
        // Each call builds a new animation and replaces any that is still running on the view.
        startAnimation(alphaAnimation);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
