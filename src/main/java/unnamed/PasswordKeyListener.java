/*
 * Enter in the password box calls the login page's click handler with the login button view, as if
 * that button were tapped.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.R;

/**
 * 密码框按回车即登录
 */
public class PasswordKeyListener implements View.OnKeyListener {

    private final LoginActivity mActivity;

    public PasswordKeyListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mActivity.onClick(mActivity.findViewById(R.id.login));
            }
            // Consuming both down and up stops default Enter handling, while logging in only on up
            // gives one login per press.
            return true;
        }
        return false;
    }
}
