package com.alibaba.mobileim.xblink.jsbridge.api;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Lets a page find out that it runs inside the app's web container.
 */
public class WVBase extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"isWindVaneSDK".equals(action)) {
            return false;
        }
        WVResult result = new WVResult();
        result.setSuccess();
        result.addData("os", "android");
        callback.success(result);
        return true;
    }
}
