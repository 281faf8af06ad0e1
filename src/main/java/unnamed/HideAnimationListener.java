/*
 * Animation callback for the login screen: when the animation ends it clears the animation from
 * the main view, and start and repeat do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import com.alibaba.mobileim.LoginActivity;

/**
 * logo移入后输入区回到原位
 */
public class HideAnimationListener implements Animation.AnimationListener {

    private final LoginActivity mActivity;

    public HideAnimationListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing the finished animation lets the view draw at its laid-out position again.
        mActivity.mainView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
