/*
 * Caches per-account HTTP signing tokens in memory and refreshes them from the IM server. The
 * getters return the cached value at once; when it is missing or expired, they start a refresh
 * whose answer is parsed by store and written through the setters. The web token and the sign
 * key/token pair are kept in separate maps keyed by the account string. A per-account flag keeps
 * refreshes that nobody waits on from overlapping.
 */
package com.alibaba.mobileim.channel.http;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tokens that sign the HTTP requests of each account: the web token and the sign key with its
 * token. They come from the IM server (an app token of type signToken) and are fetched again when
 * they expire.
 */
public class HttpTokenManager {

    private static final String TAG = "HttpTokenManager";
    private static final HttpTokenManager sInstance = new HttpTokenManager();

    /**
     * A cached value with its expiry time; a non-positive lifetime means it never expires, and for
     * example 7200 seconds stored now expires 7,200,000 ms later.
     */
    private static class Token {
        final String[] values;
        final long expireAt;

        Token(long expireSeconds, String... values) {
            this.values = values;
            this.expireAt = expireSeconds > 0 ? System.currentTimeMillis() + expireSeconds * 1000 : Long.MAX_VALUE;
        }

        boolean valid() {
            return System.currentTimeMillis() < expireAt;
        }
    }

    /**
     * Keyed by EgoAccount.getAccount(); a web token entry holds one value, a sign entry holds the
     * key and then the token.
     */
    private final Map<String, Token> mWebTokens = new ConcurrentHashMap<String, Token>();
    private final Map<String, Token> mSignTokens = new ConcurrentHashMap<String, Token>();
    /**
     * Marks the accounts with a refresh in flight; the mark is cleared on either outcome of the
     * server call.
     */
    private final Map<String, Boolean> mFetching = new ConcurrentHashMap<String, Boolean>();

    public static HttpTokenManager getInstance() {
        return sInstance;
    }

    /**
     * The current web token; when it is missing or expired a new one is asked for and the old one
     * (or "") is returned meanwhile.
     */
    public String getWxWebToken(EgoAccount account) {
        if (account == null) {
            return "";
        }
        Token token = mWebTokens.get(account.getAccount());
        if (token == null || !token.valid()) {
            refresh(account, null);
        }
        return token == null ? "" : token.values[0];
    }

    public void setWxWebToken(EgoAccount account, String token, int expireSeconds) {
        if (account != null && !TextUtils.isEmpty(token)) {
            mWebTokens.put(account.getAccount(), new Token(expireSeconds, token));
        }
    }

    public String[] getSignKeyAndToken(EgoAccount account) {
        if (account == null) {
            return null;
        }
        Token token = mSignTokens.get(account.getAccount());
        if (token == null || !token.valid()) {
            refresh(account, null);
        }
        // Index 0 of the array is the sign key and index 1 is its token, in the order
        // setSignKeyAndToken stored them.
        return token == null ? null : token.values;
    }

    public void setSignKeyAndToken(EgoAccount account, String key, String token, int expireSeconds) {
        if (account != null && !TextUtils.isEmpty(key)) {
            mSignTokens.put(account.getAccount(), new Token(expireSeconds, key, token));
        }
    }

    /**
     * Asks the server for new tokens, once at a time per account; done hears the outcome.
     */
    public void refresh(final EgoAccount account, final IWxCallback done) {
        final String key = account.getAccount();
        // A refresh already in flight suppresses a new one only when nobody waits for the outcome;
        // a caller that passes done always starts its own request, so it always gets an answer.
        if (mFetching.put(key, Boolean.TRUE) != null && done == null) {
            return;
        }
        SocketChannel.getInstance().getAppToken(account, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                mFetching.remove(key);
                if (result != null && result.length == 1 && result[0] instanceof ImRspGetToken) {
                    // Tokens are stored before done is told, so done can read the new values
                    // through the getters.
                    store(account, ((ImRspGetToken) result[0]).getToken());
                }
                if (done != null) {
                    done.onSuccess();
                }
            }

            @Override
            public void onError(int code, String info) {
                mFetching.remove(key);
                if (done != null) {
                    done.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }, WXType.WXAppTokenType.signToken, 10, null);
    }

    private void store(EgoAccount account, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("wx_web_token")) {
                // A missing "expire" reads as 0, so the token is cached without expiry; both kinds
                // of token share the same lifetime field.
                setWxWebToken(account, json.getString("wx_web_token"), json.optInt("expire"));
            }
            // Both fields must be present; a sign key without its token is not stored.
            if (json.has("uniqkey") && json.has("token")) {
                setSignKeyAndToken(account, json.optString("uniqkey"), json.optString("token"), json.optInt("expire"));
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "token " + text, e);
        }
    }
}
