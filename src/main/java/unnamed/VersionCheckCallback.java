/*
 * Handles the version-check answer before a sub-account login. A successful answer's JSON may
 * carry the newest version and its download url, which are stored on the login screen's user. In
 * either case the login then fails through the given notify or the screen's current one: with code
 * 37 on success, or with the HTTP code (-1 for a network error) on error.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.model.MySelf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子账号登录前的版本检查：记下最新版本和下载地址，提示此版本不能登录子账号
 */
public class VersionCheckCallback implements RequestCallback {

    /**
     * 子账号需要新版本的错误码
     */
    private static final int NEED_NEW_VERSION = 37;

    private final LoginActivity mActivity;

    private final LoginNotify mNotify;

    /**
     * @param notify 为null时用登录页当前的notify
     */
    public VersionCheckCallback(LoginActivity activity, LoginNotify notify) {
        mActivity = activity;
        mNotify = notify;
    }

    private LoginNotify notifier() {
        // Read at call time, so the screen's notify is whatever it holds when the answer arrives.
        return mNotify != null ? mNotify : mActivity.notify;
    }

    @Override
    public void onSuccess(String result) {
        MySelf self = mActivity.self;
        try {
            JSONObject obj = new JSONObject(result);
            // A missing key yields the null fallback. Without a version the user is left
            // untouched, and the url is stored only together with a version.
            String version = obj.optString("version", null);
            if (self != null && !TextUtils.isEmpty(version)) {
                self.setNewestVersion(version);
                self.setNewestUrl(obj.optString("url", null));
            }
        } catch (JSONException e) {
            // Unparseable text is logged and skipped; the failure below still runs.
            e.printStackTrace();
        }
        // Success still ends in failure, with code 37.
        notifier().onFail(NEED_NEW_VERSION);
    }

    @Override
    public void onError(int code) {
        notifier().onFail(code);
    }
}
