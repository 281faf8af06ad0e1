/*
 * Records the outcome of an mtop login on the account object. onStart clears the stored login
 * state. onSuccess copies the sid, ecode, session token and state from the MtopServiceManager
 * singleton, then saves the account if it reports success. onFail stores the state and check code
 * URL and can report the code.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.mtop.MtopServiceManager;

/**
 * mtop登录的结果记到账号上，下次token登录时用来恢复mtop session
 */
public class LoginCallback {

    private final Activity mActivity;

    private final MySelf mSelf;

    private final LoginNotify mNotify;

    private final boolean mShowError;

    /**
     * @param notify 失败时提示用，可为null
     * @param showError 失败时是否提示
     */
    public LoginCallback(Activity activity, MySelf self, LoginNotify notify, boolean showError) {
        mActivity = activity;
        mSelf = self;
        mNotify = notify;
        mShowError = showError;
    }

    public void onStart() {
        mSelf.setMtopLoginState(null);
    }

    public void onSuccess() {
        MtopServiceManager manager = MtopServiceManager.getInstance();
        mSelf.setMtopSid(manager.getSid());
        mSelf.setMtopEcode(manager.getEcode());
        mSelf.setMtopAutoToken(manager.getSessionToken());
        mSelf.setMtopLoginState(manager.getLoginState());
        // An account that does not report success is not persisted.
        if (mSelf.isLoginSuccess()) {
            // The application context is passed, so saving does not hold on to the activity.
            AccountManager.saveAccount(mActivity.getApplicationContext(), mSelf);
        }
    }

    /**
     * @param code 0未知错误，1密码错误，2需要验证码，3验证码错误
     */
    public void onFail(int code) {
        MtopServiceManager manager = MtopServiceManager.getInstance();
        mSelf.setMtopLoginState(manager.getLoginState());
        mSelf.setMtopCheckCodeUrl(manager.getCheckCodeUrl());
        // The error is shown only when the flag is set and a notifier was given.
        if (mShowError && mNotify != null) {
            mNotify.showError(code);
        }
    }
}
