/*
 * Reports the state of the active connection for getNetworkType.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Tells a page the kind of network: WIFI, MOBILE or NONE.
 */
public class WVNetwork extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"getNetworkType".equals(action)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // NONE when there is no connectivity service, no active network, or a network that is not
        // connected. Any connected type other than TYPE_WIFI, such as Ethernet, is reported as
        // MOBILE.
        String type = info == null || !info.isConnected() ? "NONE"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        WVResult result = new WVResult();
        result.setSuccess();
        result.addData("type", type);
        callback.success(result);
        return true;
    }
}
