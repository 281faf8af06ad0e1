/*
 * Vibrates the device for the "vibrate" action, for a length in milliseconds taken from params.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.content.Context;
import android.os.Vibrator;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vibrates for a page: {"duration": milliseconds}.
 */
public class WVMotion extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"vibrate".equals(action)) {
            return false;
        }
        // 350 ms is used when params are not JSON or have no "duration".
        long duration = 350;
        try {
            duration = new JSONObject(params).optLong("duration", duration);
        } catch (JSONException e) {
            // the default length
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service nothing vibrates, yet the page still gets success.
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
        callback.success();
        return true;
    }
}
