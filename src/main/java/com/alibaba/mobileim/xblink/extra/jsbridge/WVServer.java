package com.alibaba.mobileim.xblink.extra.jsbridge;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Calls of pages to the app's API gateway, which comes with the server work; until then a call
 * answers that the server cannot be reached.
 */
public class WVServer extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"send".equals(action)) {
            return false;
        }
        WVResult result = new WVResult();
        result.setResult("HY_NO_NETWORK");
        callback.error(result);
        return true;
    }
}
