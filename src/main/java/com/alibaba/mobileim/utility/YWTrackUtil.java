/*
 * Sends user tracking data to the server through HttpChannel. init validates the user id and app
 * key, then stores a lowercase id (app key prefix plus user id) in the static USER_ID. USER_ID is
 * set before the init request is sent and stays set even if the server reports an error.
 * updateExtraInfo, addTrack and reportTrackTime refuse to run while USER_ID is empty, so init must
 * be called first. Each request's callback parses the first result as JSON and treats "code" 0 as
 * success. The static mTitle links addTrack and reportTrackTime: durations are reported against
 * the last title that addTrack accepted.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWTrackUtil {

    /**
     * Keys of the parameter maps built by addTrack and reportTrackTime; UID and TITLE go into both
     * maps.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String DURATION = "duration";
    public static final String UID = "uid";

    private static final String TAG = "YWTrackUtil";

    /**
     * Title of the latest addTrack request not yet known to have failed; it drives duplicate
     * suppression in addTrack and supplies the title sent by reportTrackTime.
     */
    private static String mTitle;
    /**
     * Prefixed, lowercased user id set only by init; while it is empty the three request methods
     * fail locally with PARAM_ERROR.
     */
    private static String USER_ID;

    /**
     * Error code passed to onError for local validation failures and for replies that lack a
     * readable "code".
     */
    private static final int PARAM_ERROR = -1;

    //初始化
    public static void init(String userId, String appKey, final IWxCallback callback) {
        // Checks run in order: userId, then appKey, then prefix. The first failure logs, reports
        // PARAM_ERROR to the callback if one is given, and returns without touching USER_ID.
        if (TextUtils.isEmpty(userId)) {
            WxLog.e(TAG, "userId 不能为空");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "userId 不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            WxLog.e(TAG, "appKey 不能为空");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "appKey 不能为空");
            }
            return;
        }
        // Runs before getPrefix for the same key; an empty prefix is treated as an invalid app
        // key.
        AccountInfoTools.prepareTargetKey(appKey);
        String prefix = AccountInfoTools.getPrefix(appKey);
        if (TextUtils.isEmpty(prefix)) {
            WxLog.e(TAG, "appKey错误，请确认您的appKey是否有效，appKey= " + appKey);
            if (callback != null) {
                callback.onError(PARAM_ERROR, "appKey错误，请确认您的appKey是否有效，appKey= " + appKey);
            }
            return;
        }
        // Example: prefix "pre" and userId "Tom" give "preTom", and the next line lowercases it to
        // "pretom". Because it is assigned before the request, the later guards pass even if the
        // init reply is an error.
        USER_ID = prefix + userId;
        USER_ID = USER_ID.toLowerCase();


        // The callback reduces the reply to one outcome. Code 0 forwards the raw result array to
        // the caller's onSuccess; any other code goes to onError with the reply's "desc", or null
        // if "desc" is absent.
        HttpChannel.getInstance().initTrackInfo(USER_ID, new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                // An empty result, a reply without "code", or unparsable JSON is logged and then
                // reported through the caller's onError.
                if (result == null || result.length <= 0) {
                    WxLog.w(TAG, "init Fail, result = null");
                    onError(PARAM_ERROR, "init Fail, result = null");
                    return;
                }
                try {
                    // Only result[0] is parsed, via toString; any further elements are ignored
                    // here but are forwarded with the whole array on success.
                    JSONObject obj = new JSONObject(result[0].toString());
                    if (obj.has("code")) {
                        // A "code" that cannot be read as an int throws JSONException, which the
                        // catch below turns into PARAM_ERROR.
                        int code = obj.getInt("code");
                        if (code == 0) {
                        	WxLog.i(TAG, "init Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String des = null;
                            if (obj.has("desc")) {
                                des = obj.getString("desc");
                            }
                            // Calls this callback's own onError, so logging and forwarding to the
                            // caller happen in one place.
                            onError(code, des);
                        }
                    } else {
                        onError(PARAM_ERROR, "init Fail, no code in result");
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                    onError(PARAM_ERROR, e.toString());
                }
            }

            // Progress is not passed on to the caller.
            @Override
            public void onProgress(final int progress) {

            }

            @Override
            public void onError(final int errCode, final String des) {
            	WxLog.i(TAG, "init Fail, code = " + errCode +", info = " + des);
                if (callback != null) {
                    callback.onError(errCode, des);
                }
            }

        });
    }

    //更新附加信息
    public static void updateExtraInfo(String extra_ui, String extra_param, final IWxCallback callback) {
        // USER_ID is only set by init, so calling this method earlier fails with PARAM_ERROR and
        // sends nothing.
        if (TextUtils.isEmpty(USER_ID)) {
        	WxLog.e(TAG, "updateExtraInfo fail, 请先调用init()方法");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "updateExtraInfo fail, 请先调用init()方法");
            }
            return;
        }
        // At least one extra must be non-empty: extra_ui "" with extra_param null is rejected,
        // while extra_ui "" with extra_param "x" is sent.
        if (TextUtils.isEmpty(extra_ui) && TextUtils.isEmpty(extra_param)) {
        	WxLog.e(TAG, "extra_ui 和 extra_param 不能都为空");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "extra_ui 和 extra_param 不能都为空");
            }
            return;
        }
        
        // Reply handling matches init's callback and differs only in the log text.
        HttpChannel.getInstance().updateExtraInfo(USER_ID, extra_ui, extra_param, new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                if (result == null

                        || result.length <= 0) {
                    WxLog.w(TAG, "updateExtraInfo Fail, result = null");
                    onError(PARAM_ERROR, "updateExtraInfo Fail, result = null");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result[0].toString());
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        if (code == 0) {
                        	WxLog.i(TAG, "updateExtraInfo Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String des = null;
                            if (obj.has("desc")) {
                                des = obj.getString("desc");
                            }
                            onError(code, des);
                        }
                    } else {
                        onError(PARAM_ERROR, "updateExtraInfo Fail, no code in result");
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                    onError(PARAM_ERROR, e.toString());
                }
            }

            @Override
            public void onProgress(final int progress) {

            }

            @Override
            public void onError(final int errCode, final String des) {
            	WxLog.i(TAG, "updateExtraInfo Fail, code = " + errCode +", info = " + des);
                if (callback != null) {
                    callback.onError(errCode, des);
                }
            }

        });
    }

    //添加埋点
    public static void addTrack(final String title, String url, final IWxCallback callback) {
        if (TextUtils.isEmpty(USER_ID)) {
        	WxLog.e(TAG, "addTrack fail, 请先调用init()方法");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "addTrack fail, 请先调用init()方法");
            }
            return;
        }

        // A null or empty title is rejected before it can touch mTitle.
        if (TextUtils.isEmpty(title)) {
        	WxLog.e(TAG, "addTrack fail, title不能为空！");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "addTrack fail, title不能为空！");
            }
            return;
        }

        // A title equal to the previous one is dropped silently, with no callback. mTitle is
        // updated before the request and forgotten when the request fails, so a failed title can
        // be added again.
        if (title.equals(mTitle)) {
        	WxLog.d(TAG, "title = mTitle, won't addTrack");
            return;
        } else {
            mTitle = title;
        }

        // url is not checked, so a null or empty value goes into the map as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put(UID, USER_ID);
        params.put(TITLE, mTitle);
        params.put(URL, url);
        HttpChannel.getInstance().addTrack(params, new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                if (result == null
                        || result.length <= 0) {
                    WxLog.w(TAG, "addTrack Fail, result = null");
                    onError(PARAM_ERROR, "addTrack Fail, result = null");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result[0].toString());
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        if (code == 0) {
                        	WxLog.i(TAG, "addTrack Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String des = null;
                            if (obj.has("desc")) {
                                des = obj.getString("desc");
                            }
                            onError(code, des);
                        }
                    } else {
                        onError(PARAM_ERROR, "addTrack Fail, no code in result");
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                    onError(PARAM_ERROR, e.toString());
                }
            }

            @Override
            public void onProgress(final int progress) {

            }

            @Override
            public void onError(final int errCode, final String des) {
            	WxLog.i(TAG, "addTrackFail, code = " + errCode +", info = " + des);
                // mTitle is cleared only if it still holds this request's title, so a newer title
                // is kept. Example: add "A", then add "B", then A fails: mTitle stays "B".
                if (title.equals(mTitle)) {
                    mTitle = null;
                }
                if (callback != null) {
                    callback.onError(errCode, des);
                }
            }

        });
    }

    //埋点打点时长
    public static void reportTrackTime(long duration, final IWxCallback callback) {
        // Same init guard as the other request methods.
        if (TextUtils.isEmpty(USER_ID)) {
        	WxLog.e(TAG, "reportTrackTime fail, 请先调用init()方法");
            if (callback != null) {
                callback.onError(PARAM_ERROR, "reportTrackTime fail, 请先调用init()方法");
            }
            return;
        }

        WxLog.i(TAG, "duration = " + duration + "ms");
        Map<String, String> params = new HashMap<String, String>();
        params.put(UID, USER_ID);
        // mTitle is null here if addTrack has never accepted a title or its last request failed.
        params.put(TITLE, mTitle);
        // The duration is sent as a decimal string, so 1500 becomes "1500"; it is not validated,
        // so zero or negative values are sent as well.
        params.put(DURATION, String.valueOf(duration));
        // Failure here does not reset mTitle, so later reports keep using the same title.
        HttpChannel.getInstance().reportTrackTime(params, new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                if (result == null
                        || result.length <= 0) {
                    WxLog.w(TAG, "reportTrackTime Fail, result = null");
                    onError(PARAM_ERROR, "reportTrackTime Fail, result = null");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result[0].toString());
                    if (obj.has("code")) {
                        int code = obj.getInt("code");
                        if (code == 0) {
                        	WxLog.i(TAG, "reportTrackTime Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String des = null;
                            if (obj.has("desc")) {
                                des = obj.getString("desc");
                            }
                            onError(code, des);
                        }
                    } else {
                        onError(PARAM_ERROR, "reportTrackTime Fail, no code in result");
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e.toString());
                    onError(PARAM_ERROR, e.toString());
                }
            }

            @Override
            public void onProgress(final int progress) {

            }

            @Override
            public void onError(final int errCode, final String des) {
            	WxLog.i(TAG, "reportTrackTime Fail, code = " + errCode +", info = " + des);
                if (callback != null) {
                    callback.onError(errCode, des);
                }
            }

        });
    }

}
