/*
 * Shows an Android toast for the "toast" action.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.widget.Toast;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a short message from a page: {"message": text, "duration": seconds}.
 */
public class WVUIToast extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"toast".equals(action)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(params);
            // The duration in seconds only picks between the two toast lengths: above 2 gives
            // LENGTH_LONG, so 3 is long while 2 or the default 1 is short.
            Toast.makeText(mContext, json.optString("message"),
                    json.optInt("duration", 1) > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            callback.success();
        } catch (JSONException e) {
            // Unparseable params show nothing and fail the call.
            callback.error();
        }
        return true;
    }
}
