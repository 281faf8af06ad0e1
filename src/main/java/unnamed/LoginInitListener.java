/*
 * Callback run after saved accounts are read in; it refills the login form only when it was built
 * with refill true.
 */
package unnamed;

import com.alibaba.mobileim.LoginActivity;

/**
 * 保存的账号读入后回调
 */
public class LoginInitListener {

    private final LoginActivity mActivity;

    /**
     * 读入后是否重新填写账号密码
     */
    private final boolean mRefill;

    public LoginInitListener(LoginActivity activity, boolean refill) {
        mActivity = activity;
        mRefill = refill;
    }

    public void onInitFinished() {
        if (mRefill) {
            mActivity.initAccountInfo();
        }
    }
}
