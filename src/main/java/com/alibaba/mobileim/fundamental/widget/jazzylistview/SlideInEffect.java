/*
 * Slides items in: initView shifts a view one height along the scroll direction and the animation
 * moves it back, e.g. height 100, direction 1: 100 to 0.
 */
package com.alibaba.mobileim.fundamental.widget.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class SlideInEffect implements JazzyEffect {
    @Override
    public void initView(View view, int position, int scrollDirection) {
        view.setTranslationY(1 * view.getHeight() * scrollDirection);
    }

    @Override
    public void setupAnimation(View view, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.translationYBy(-view.getHeight() * scrollDirection);
    }
}
