/*
 * In debug builds only, aborts with an Error unless the given version equals both the bundled
 * resource version string and KitSDKVersion.VERSION; non-debug builds skip both checks.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.wxlib.util.SysUtil;

/**
 * @Description 版本检查
 *
 */
public final class KitCheckVersion {
	public final static void doCheck(String version) {
		if(SysUtil.isDebug()) {
			String sdkVersion = YWChannel.getResources().getString(com.alibaba.sdk.android.R.string.aliwx_res_version);
			// A null version throws inside this try and is reported by the same Error as a
			// resource mismatch.
			try {
				if(!version.equals(sdkVersion)) {
					throw new Error("错误提示: openIM SDK 资源版本不匹配,当前版本为:" + sdkVersion + ",如果是使用AndroidStudio，"
							+ "请使用Module方式依赖SDK，如果是Eclipse，请使用Library方式依赖。");
				}
			} catch(Throwable e) {
				throw new Error("错误提示: openIM SDK 资源版本不匹配,当前版本为:" + sdkVersion + ",如果是使用AndroidStudio，"
						+ "请使用Module方式依赖SDK，如果是Eclipse，请使用Library方式依赖。");
			}
			if(!KitSDKVersion.VERSION.equals(version)) {
				throw new Error("错误提示: IMKit.jar 版本不匹配,当前版本为:"+KitSDKVersion.VERSION+", 请获取目标版本:"+version);
			}
		}
	}
}
