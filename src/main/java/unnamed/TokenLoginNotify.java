/*
 * Login notify for logging in with a saved token on the login screen. It keeps the parent's
 * failure handling, then clears the password field on the UI thread.
 */
package unnamed;

import com.alibaba.mobileim.LoginActivity;

/**
 * 登录页用保存的token登录，失败时清掉占位密码让用户输入
 */
public class TokenLoginNotify extends LoginNotify {

    private final LoginActivity mActivity;

    public TokenLoginNotify(LoginActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onFail(int code) {
        super.onFail(code);
        // runOnUiThread runs the clearing at once on the UI thread and posts it otherwise, always
        // after super.onFail returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.clearPasswordEditText();
            }
        });
    }
}
