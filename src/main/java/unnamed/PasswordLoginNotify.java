/*
 * Password-login callback that keeps the base failure handling and then clears the password field;
 * the clear goes through runOnUiThread because it touches a view.
 */
package unnamed;

import com.alibaba.mobileim.LoginActivity;

/**
 * 登录页的密码登录，失败时清空密码
 */
public class PasswordLoginNotify extends LoginNotify {

    private final LoginActivity mActivity;

    public PasswordLoginNotify(LoginActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onFail(int code) {
        super.onFail(code);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.clearPasswordEditText();
            }
        });
    }
}
