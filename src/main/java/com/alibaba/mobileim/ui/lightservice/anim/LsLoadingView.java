package com.alibaba.mobileim.ui.lightservice.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The light service's loading mark: its picture turns round while loading.
 */
public class LsLoadingView extends ImageView {

    private static final long TURN_DURATION = 1000;

    public LsLoadingView(Context context) {
        this(context, null);
    }

    public LsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(TURN_DURATION);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        startAnimation(turn);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
