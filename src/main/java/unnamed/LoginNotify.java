/*
 * Base login listener that tracks one login's progress dialog and stored result. onLoginResult
 * records the code and sets the account state. setAccountInfo fills in the id, token and name only
 * after a zero result. cancelProgress takes the stored result and runs onSuccess or onFail.
 * Dismissal, toasts and navigation are posted to a main-looper handler, so those steps run on the
 * main thread whatever thread calls in.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

/**
 * 一次登录的进度和结果。结果码先到，账号信息随后，最后取消进度时按结果收尾：
 * 成功时保存账号，从界面登录的进入主页；失败时提示错误。
 */
public abstract class LoginNotify implements LoginStateListener {

    protected final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ProgressDialog mProgressDialog;

    private boolean mProgressShown;

    private Bundle mThirdAppBundle;

    /**
     * 本次登录的结果码，未收到时为null
     */
    private Integer mResult;

    public LoginNotify(Context context) {
        mContext = context;
    }

    protected MySelf getSelf() {
        return SessionManager.getInstance().getMySelf();
    }

    /**
     * 只有界面登录才显示进度框
     */
    public void launchProgress() {
        // A finishing activity cannot host the dialog either.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        // Created once and reused by later logins through the same notifier.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在登录...");
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
        // dismissProgress closes the dialog only while this flag is true; setProgressShown lets
        // callers change it.
        mProgressShown = true;
    }

    public void setProgressShown(boolean shown) {
        mProgressShown = shown;
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setThirdAppBundle(Bundle bundle) {
        mThirdAppBundle = bundle;
    }

    public void showError(final int code) {
        // Posting lets this be called from any thread, since the toast is made on the main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "登录失败(" + code + ")", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onFail(int code) {
        dismissProgress();
        showError(code);
    }

    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checking both the flag and isShowing leaves alone a dialog that is already
                // closed or was never shown.
                if (mProgressShown && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressShown = false;
            }
        });
    }

    @Override
    public void cancelProgress() {
        dismissProgress();
        // Reading and clearing the result first means a second call without a new result only
        // dismisses.
        Integer result = mResult;
        mResult = null;
        if (result == null) {
            return;
        }
        // Example: result 0 runs onSuccess; result 7 runs onFail(7), which posts a second
        // dismissal (a no-op, because the first one already cleared the flag) and a toast showing
        // 7.
        if (result == 0) {
            onSuccess();
        } else {
            onFail(result);
        }
    }

    protected void onSuccess() {
        MySelf self = getSelf();
        // Without a current account, nothing is saved and no navigation happens.
        if (self == null) {
            return;
        }
        AccountManager.saveAccount(mContext, self);
        SettingPrefs.setLastAccount(mContext, self.getAccount());
        // Only an activity context navigates: the posted runnable opens the main tabs, passes any
        // third-party bundle, and finishes the login screen.
        if (mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, MainTabActivity.class);
                    if (mThirdAppBundle != null) {
                        intent.putExtra(BaseActivity.THIRD_APP_BUNDLE, mThirdAppBundle);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onLoginResult(int errcode) {
        // Stored for cancelProgress and setAccountInfo, which both act only once a result has
        // arrived.
        mResult = errcode;
        MySelf self = getSelf();
        if (self != null) {
            // Login state becomes 3 for errcode 0 and 4 for any other code.
            self.setLoginState(errcode == 0 ? 3 : 4);
        }
    }

    @Override
    public void setLoginInfo(long welcomeMsgRecTime, long needModifyPwd, String logSvrTag, long serverTime) {
    }

    @Override
    public void setExtraInfo(String first, String second) {
    }

    /**
     * 成功时为sid、显示名和欢迎语。sid即登录的长id，也作为下次登录的token
     */
    @Override
    public void setAccountInfo(String first, String second, String third) {
        MySelf self = getSelf();
        // Ignores info that arrives before a result or after a failed one; the Integer is unboxed
        // for the != 0 test only after the null check.
        if (self == null || mResult == null || mResult != 0) {
            return;
        }
        // An existing user id is kept and only an empty one takes first, while the token is always
        // replaced by it.
        if (TextUtils.isEmpty(self.getUserId())) {
            self.setUserId(first);
        }
        self.setToken(first);
        self.setNameFromProfile(second);
    }

    @Override
    public void setVerifyCode(String verifyCode) {
        MySelf self = getSelf();
        if (self != null) {
            self.setAuthCode(verifyCode);
        }
    }

    @Override
    public void onReconnected() {
        MySelf self = getSelf();
        if (self != null) {
            // Reconnecting sets state 3, the same value as a successful login result.
            self.setLoginState(3);
        }
    }

    @Override
    public void onLogining() {
        MySelf self = getSelf();
        if (self != null) {
            // onLogining sets state 2.
            self.setLoginState(2);
        }
    }
}
