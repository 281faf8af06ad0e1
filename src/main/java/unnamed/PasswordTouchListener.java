/*
 * When the finger lifts in the password box, hides the account list and logo; returning false lets
 * the box still receive the touch for focus and cursor.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.LoginActivity;

/**
 * 点密码框时收起账号列表和logo，给键盘让出位置
 */
public class PasswordTouchListener implements View.OnTouchListener {

    private final LoginActivity mActivity;

    public PasswordTouchListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideAccountSelect();
            mActivity.hideLogo();
        }
        return false;
    }
}
