package com.alibaba.mobileim.fundamental.widget.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Each effect gives a view a start state, then sets the animator target that moves it from there.
 */
public interface JazzyEffect {

    /**
     * Set the initial state of the view.
     */
    public void initView(final View view, final int position, final int scrollDirection);


    /**
     * Setup the target state of the view animation.
     */
    public void setupAnimation(final View view, final int position, final int scrollDirection, final ViewPropertyAnimator animator);
}
