/*
 * Builds 200 ms translationY slide animators for views entering or leaving at the top or bottom
 * edge. showLayout makes the view visible before the animation starts. hideLayout sets the view
 * GONE and resets its translation when the animation ends.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 看图界面上下工具栏的滑入滑出
 */
public class IMAnimatorUtil {

    private static final long DURATION = 200;

    /**
     * 显示view并播放进入动画
     */
    public void showLayout(View view, Animator animator) {
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * 播放退出动画，结束后隐藏view
     */
    public void hideLayout(final View view, Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Resetting the translation to 0 lets a later show start from the layout position.
                view.setTranslationY(0);
            }
        });
        animator.start();
    }

    /** 从顶部滑入 */
    public Animator getDefaultUpInAnimator(View view) {
        return slide(view, -height(view), 0);
    }

    /** 向顶部滑出 */
    public Animator getDefaultUpOutAnimator(View view) {
        return slide(view, 0, -height(view));
    }

    /** 从底部滑入 */
    public Animator getDefaultBottomInAnimator(View view) {
        return slide(view, height(view), 0);
    }

    /** 向底部滑出 */
    public Animator getDefaultBottomOutAnimator(View view) {
        return slide(view, 0, height(view));
    }

    private static float height(View view) {
        // Before layout, when getHeight is still 0, falls back to the measured height. For
        // example, an unlaid view measured at 120 slides from -120 to 0 when entering from the
        // top.
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    private static Animator slide(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(DURATION);
        return animator;
    }
}
