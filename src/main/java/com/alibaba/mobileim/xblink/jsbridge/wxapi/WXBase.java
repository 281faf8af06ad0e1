/*
 * Answers getAppInfo with the app key, ttid and app version that GlobalConfig holds when the call
 * arrives; params are ignored.
 */
package com.alibaba.mobileim.xblink.jsbridge.wxapi;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Tells a page about the app it runs in.
 */
public class WXBase extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"getAppInfo".equals(action)) {
            return false;
        }
        WVResult result = new WVResult();
        result.setSuccess();
        result.addData("appKey", GlobalConfig.getInstance().getAppKey());
        result.addData("ttid", GlobalConfig.getInstance().getTtid());
        result.addData("version", GlobalConfig.getInstance().getAppVersion());
        callback.success(result);
        return true;
    }
}
