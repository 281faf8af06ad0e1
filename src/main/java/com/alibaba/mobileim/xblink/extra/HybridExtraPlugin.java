/*
 * Sets up the extra hybrid plugins. initPlugins runs first, then the upload service is registered
 * for WVCamera and WVServer is registered under that name; wvAdapter is a public static field that
 * starts null.
 */
package com.alibaba.mobileim.xblink.extra;

import com.alibaba.mobileim.xblink.extra.jsbridge.TBUploadService;
import com.alibaba.mobileim.xblink.extra.jsbridge.WVServer;
import com.alibaba.mobileim.xblink.jsbridge.WVPluginManager;
import com.alibaba.mobileim.xblink.jsbridge.api.WVCamera;

public class HybridExtraPlugin {
    public static WVIAdapter wvAdapter = null;
	public static void init() {
		WVPluginManager.initPlugins();
		WVCamera.registerUploadService(TBUploadService.class);
		WVPluginManager.registerPlugin("WVServer", WVServer.class);
	}
}
