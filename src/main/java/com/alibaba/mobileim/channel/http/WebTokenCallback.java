/*
 * Base callback for HTTP requests signed with the web token. On an answer whose JSON code is 410,
 * it refreshes the account's tokens once, copies the parameters with the new wx_web_token and lets
 * the subclass resend, with itself as the callback. Any other non-zero JSON code becomes an error
 * for the wrapped callback; answers with code 0, a non-string result, or text that is not JSON
 * pass as success.
 */
package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

abstract class WebTokenCallback implements IWxCallback {

    private static final int TOKEN_REFUSED = 410;

    private final EgoAccount mAccount;
    private final String mUrl;
    private final Map<String, String> mParams;
    private final IWxCallback mCallback;
    /**
     * Set before the refresh starts, so the resent request's answer, even another 410, takes the
     * normal path and a refusal is retried at most once.
     */
    private boolean mRetried;

    WebTokenCallback(EgoAccount account, String url, Map<String, String> params, IWxCallback callback) {
        mAccount = account;
        mUrl = url;
        mParams = params;
        mCallback = callback;
    }

    protected abstract void resend(String url, Map<String, String> params, IWxCallback callback);

    @Override
    public void onSuccess(Object... result) {
        if (!mRetried && mAccount != null && refused(result)) {
            mRetried = true;
            HttpTokenManager.getInstance().refresh(mAccount, new IWxCallback() {
                @Override
                public void onSuccess(Object... r) {
                    // The original parameter map is copied, not changed, so the caller's map keeps
                    // its old token.
                    Map<String, String> params = mParams == null ? new HashMap<String, String>()
                            : new HashMap<String, String>(mParams);
                    params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mAccount));
                    // Passing this makes the second answer arrive in onSuccess again.
                    resend(mUrl, params, WebTokenCallback.this);
                }

                @Override
                public void onError(int code, String info) {
                    WebTokenCallback.this.onError(code, info);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
            return;
        }
        int code = code(result);
        if (code != 0) {
            // the server's refusal, with its message, goes to the caller's error path
            onError(code, message(result));
        } else if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    private static boolean refused(Object... result) {
        return code(result) == TOKEN_REFUSED;
    }

    /** the code of a JSON answer, 0 for any other answer */
    private static int code(Object... result) {
        // Only a String first result is parsed; optInt gives 0 when "code" is absent.
        if (result == null || result.length == 0 || !(result[0] instanceof String)) {
            return 0;
        }
        try {
            return new JSONObject((String) result[0]).optInt("code");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Called only after code() found a non-zero code, so result[0] is known to be a JSON string
     * here.
     */
    private static String message(Object... result) {
        try {
            return new JSONObject((String) result[0]).optString("msg");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void onError(int code, String info) {
        if (mCallback != null) {
            mCallback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mCallback != null) {
            mCallback.onProgress(progress);
        }
    }
}
