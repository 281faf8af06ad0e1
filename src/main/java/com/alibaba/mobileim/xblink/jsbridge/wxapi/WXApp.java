/*
 * Handles createNewPage by starting CustomHybridActivity for the given URL and answering the page
 * when that screen returns. execute stores the callback in mPageCallback and starts the activity
 * for result. onActivityResult answers that stored callback once both the request code and the
 * result code match, adding the "url" extra the screen sent back.
 */
package com.alibaba.mobileim.xblink.jsbridge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a page in a new hybrid screen; when that screen closes the page hears the URL it was on.
 */
public class WXApp extends WVApiPlugin {

    /** Result code of a hybrid screen opened by createNewPage. */
    public static final int CREATE_NEW_PAGE_RESULT = 1001;
    /**
     * Request code checked in onActivityResult to recognise the screen this plugin started.
     */
    private static final int REQUEST_CREATE_NEW_PAGE = 4010;

    /**
     * Holds one pending callback: a second createNewPage replaces the first, and the first then
     * gets no answer.
     */
    private WVCallBackContext mPageCallback;

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"createNewPage".equals(action)) {
            return false;
        }
        String url = null;
        try {
            url = new JSONObject(params).optString("url", null);
        } catch (JSONException e) {
            url = null;
        }
        // An empty URL, unparseable params, or a context that is not an Activity cannot start a
        // screen for result, so the page gets HY_PARAM_ERR.
        if (TextUtils.isEmpty(url) || !(mContext instanceof Activity)) {
            WVResult result = new WVResult();
            result.setResult("HY_PARAM_ERR");
            callback.error(result);
            return true;
        }
        mPageCallback = callback;
        Intent intent = new Intent(mContext, CustomHybridActivity.class);
        intent.putExtra("URL", url);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CREATE_NEW_PAGE);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CREATE_NEW_PAGE_RESULT counts; any other result code, such as RESULT_CANCELED after
        // back, leaves the callback pending.
        if (requestCode == REQUEST_CREATE_NEW_PAGE && resultCode == CREATE_NEW_PAGE_RESULT && mPageCallback != null) {
            WVResult result = new WVResult();
            result.setSuccess();
            if (data != null) {
                result.addData("url", data.getStringExtra("url"));
            }
            mPageCallback.success(result);
            // Cleared so the stored callback is answered at most once.
            mPageCallback = null;
        }
    }
}
