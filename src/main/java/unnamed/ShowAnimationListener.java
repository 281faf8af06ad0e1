/*
 * Login-screen animation listener that acts only when the animation ends. It hides the logo view,
 * clears the main view's animation and asks the activity to show the keyboard.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.alibaba.mobileim.LoginActivity;

/**
 * logo移出后隐藏它，露出输入区并弹出键盘
 */
public class ShowAnimationListener implements Animation.AnimationListener {

    private final LoginActivity mActivity;

    public ShowAnimationListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mActivity.lg.setVisibility(View.GONE);
        mActivity.mainView.clearAnimation();
        mActivity.showKeyBoard();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
