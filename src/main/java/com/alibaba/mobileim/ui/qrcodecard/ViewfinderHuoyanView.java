/*
 * Inflates the viewfinder layout into this RelativeLayout and slides its ray image up and down
 * without end as a scanning effect. The animation is built lazily in the first layout pass,
 * because it needs the measured height. It is cleared and dropped on detach, so a later attach
 * builds a new one sized to the height at that time.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.R;

/**
 *
 * 取景相关view的容器,动画效果
 */
public class ViewfinderHuoyanView extends RelativeLayout {

    private Animation animation;
    private ImageView ray;


    public ViewfinderHuoyanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater factory = LayoutInflater.from(context);

        View layout = factory.inflate(R.layout.viewfinder_huoyan, this, true);

        ray = (ImageView) layout.findViewById(R.id.viewfinder_ray);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout runs on every layout pass; the null check in startScanAnimation makes sure the
        // animation is built and started only once per attachment to the window.
        startScanAnimation();
    }

    private void startScanAnimation() {
        if (animation == null) {
            // The ray travels from one full view height above its position to one below, e.g. with
            // a measured height of 600 px it moves from -600 to +600, so it sweeps fully across
            // the view; the height is only known once the view is measured, which is why this runs
            // from onLayout.
            animation = new TranslateAnimation(0, 0, -getMeasuredHeight(),
                    getMeasuredHeight());
            animation.setDuration(3000);
            animation.setFillAfter(true);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            ray.startAnimation(animation);
        }
    }

    private void endScanAnimation() {
        if (ray != null) {
            ray.clearAnimation();
        }
        // Dropping the reference lets startScanAnimation build a fresh animation on the next
        // layout pass after the view is attached again.
        animation = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        endScanAnimation();
        super.onDetachedFromWindow();

    }

}
