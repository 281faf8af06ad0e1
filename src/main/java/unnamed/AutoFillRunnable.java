/*
 * Moves focus to the login activity's password field and shows the keyboard when run.
 */
package unnamed;

import com.alibaba.mobileim.LoginActivity;

/**
 * 填好淘宝账号后把焦点放到密码框并弹出键盘
 */
public class AutoFillRunnable implements Runnable {

    private final LoginActivity mActivity;

    public AutoFillRunnable(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mPassword.requestFocus();
        mActivity.showKeyBoard();
    }
}
