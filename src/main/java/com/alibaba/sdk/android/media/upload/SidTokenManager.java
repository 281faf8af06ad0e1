/*
 * Keeps one upload token per namespace in a static in-memory map backed by preferences, and
 * fetches a new one when needed. init loads every stored token and must run first, since the other
 * methods use the map and preferences it sets. check decides, under a class-wide lock, whether the
 * cached token is missing or near expiry, and then calls performRequest, which fetches, parses and
 * stores the token and reports the request through UTAgent.
 */
package com.alibaba.sdk.android.media.upload;

import android.content.Context;

import com.alibaba.sdk.android.media.ut.UTAgent;
import com.alibaba.sdk.android.media.ut.UTData;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.PreferenceUtils;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SidTokenManager implements Key {

    private final static String TAG = "TokenManager";
    private static PreferenceUtils mPreferenceUtils;
    private static Map<String, TokenInfo> mTokens;
    /**
     * 30 minutes in milliseconds: 60 * 30 * 1000 = 1,800,000.
     */
    private static final long TIME = (60 * 30 * 1000);

    public static void init(Context context) {
        mPreferenceUtils = PreferenceUtils.getInstance(context);
        if (mPreferenceUtils == null) {
            MediaLog.e(TAG, " mPreferenceUtils == null ");
            // Returning here leaves mTokens unset for the other methods.
            return;
        }
        Map<String, ?> map = mPreferenceUtils.getPreferences().getAll();
        mTokens = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                // Entries are read as JSON strings; ones that do not parse are left out of memory
                // and deleted from preferences.
                TokenInfo token = createToken(key, (String) entry.getValue());
                if (token != null) {
                    mTokens.put(key, token);
                } else {
                    mPreferenceUtils.remove(key);
                }
            }
        }
    }

    public static void put(TokenInfo token) {
        if (token == null) {
            MediaLog.e(TAG, "put   token== null");
            return;
        }
        mTokens.put(token.namespace, token);
        // Written to both the map and preferences under the namespace; the stored value omits the
        // namespace because the key already carries it.
        mPreferenceUtils.commit(token.namespace, getJSONString(token));
    }

    public static void remove(String namespace) {
        if (namespace == null) {
            MediaLog.e(TAG, "remove   namespace== null");
            return;
        }
        mTokens.remove(namespace);
        mPreferenceUtils.remove(namespace);
    }

    public static TokenInfo get(String namespace) {
        if (namespace == null) {
            MediaLog.e(TAG, "get   namespace== null");
            return null;
        }
        return mTokens.get(namespace);
    }

    private static boolean isNeedRequest(String namespace) {
        TokenInfo token = mTokens.get(namespace);
        if (token == null) {
            // A namespace missing from memory is looked up in preferences before deciding.
            token = createToken(namespace, mPreferenceUtils.getValue(namespace));
            if (token != null) {
                mTokens.put(namespace, token);
            }
        }
        // A token is refreshed unless it expires more than 30 minutes from now: with now at
        // 1,000,000 ms, an expiry of 2,000,000 is below 2,800,000 and triggers a request.
        if (token == null || token.expire < (System.currentTimeMillis() + TIME)) {
            return true;
        }
        return false;
    }

    public static boolean check(UploadTaskImpl task) {
        String namespace = task.namespace;
        // The class lock serializes checks for all namespaces, so a task that waits behind a
        // successful request for its namespace finds the new token and skips its own request.
        synchronized (SidTokenManager.class) {
            if (isNeedRequest(namespace)) {
                UploadFailReason failReason = performRequest(namespace);
                if (failReason != null) {
                    task.onUploadFailed(failReason, true);
                    return false;
                }
            }
            return true;
        }
    }

    private static UploadFailReason performRequest(String namespace) {
        UploadFailReason failReason = null;
        MediaLog.i(TAG, "Request Token start");
        String sid = UTAgent.sessionID();
        long time = System.currentTimeMillis();
        long requestTime = 0;
        String requestId = null;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(UTAgent.sessionHeader(), sid);
            // The session id is sent under UTAgent's session header and reused in the report.
            NetworkResponse result = UploadHttpUtils.token(namespace, headers);
            requestTime = System.currentTimeMillis();
            if (result != null) {
                String strBody = result.getStrBody();
                requestId = NetworkResponse.parseValueFromJson(strBody, REQUEST_ID);
                // A response counts as a failure unless it is OK and its body parses into a token;
                // parseToken also stores the token through put.
                if (!(result.isOk() && parseToken(namespace, strBody))) {
                    failReason = new UploadFailReason(result.statusCode, strBody);
                }
            } else {
                failReason = new UploadFailReason("token response is null");
            }
        } catch (Exception e) {
            failReason = new UploadFailReason(e.getMessage());
            MediaLog.printStack(e);
        } finally {
            // The finally block reports on every path, with one code and message for success and
            // another for failure, and the duration is requestTime minus the start time.
            int code = 20100;
            String str = "RequestToken success";
            if (failReason != null) {
                code = 20101;
                str = "RequestToken fail";
                MediaLog.e(TAG, str + ":" + failReason.toString());
            } else {
                MediaLog.i(TAG, str);
            }
            // UT
            UTData data = new UTData("token");
            data.putCommonProperties((requestTime - time), code, str, time, sid);
            data.putTokenProperties(namespace, requestId);
            UTAgent.report(data);
        }
        return failReason;
    }

    private static boolean parseToken(String namespace, String str) {
        try {
            JSONObject json = new JSONObject(str);
            // expiration is read as a long and later compared with System.currentTimeMillis by
            // isNeedRequest.
            put(new TokenInfo(namespace, json.getString(TOKEN), json.getLong(TOKEN_EXPIRED)));
            return true;
        } catch (JSONException e) {
            MediaLog.printStack(e);
            return false;
        }
    }

    public static String getJSONString(TokenInfo token) {
        String str = null;
        try {
            JSONObject json = new JSONObject();
            json.put(TOKEN, token.token);
            json.put(TOKEN_EXPIRED, token.expire);
            str = json.toString();
        } catch (Exception e) {
            MediaLog.printStack(e);
        }
        return str;
    }

    private static TokenInfo createToken(String namespace, String str) {
        TokenInfo token = null;
        // Blank or unparsable input gives null.
        if (!StringUtils.isBlank(str)) {
            try {
                JSONObject json = new JSONObject(str);
                token = new TokenInfo(namespace, json.getString(TOKEN), json.getLong(TOKEN_EXPIRED));
            } catch (Exception e) {
                MediaLog.printStack(e);
            }
        }
        return token;
    }

    static final class TokenInfo {
        public final String namespace;
        public final String token;
        public final long expire;

        public TokenInfo(String namespace, String token, long expire) {
            this.namespace = namespace;
            this.token = token;
            this.expire = expire;
        }
    }
}
