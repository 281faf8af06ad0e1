/*
 * Touch listener that hides the login activity's logo when a finger lifts off the view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.LoginActivity;

/**
 * 点输入框时收起logo，给键盘让出位置
 */
public class AccountTouchListener implements View.OnTouchListener {

    private final LoginActivity mActivity;

    public AccountTouchListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideLogo();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
