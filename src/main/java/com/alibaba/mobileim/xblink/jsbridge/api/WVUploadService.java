package com.alibaba.mobileim.xblink.jsbridge.api;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;

/**
 * Uploads the photos a page took or picked; the app registers its service with
 * WVCamera.registerUploadService.
 */
public abstract class WVUploadService extends WVApiPlugin {

    public abstract void doUpload(WVCamera.UploadParams params, WVCallBackContext callback);

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        return false;
    }
}
