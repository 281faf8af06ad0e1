/*
 * In debug builds, throws an Error unless the caller's expected version equals the version
 * hard-coded here.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.wxlib.util.SysUtil;

public final class ChannelCheckVersion {
	public static final void doCheck(String checkVersion) {
		if(SysUtil.isDebug()) {
			if(!"20170901".equals(checkVersion)) {
				throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:20170901, 请获取目标版本:" + checkVersion);
			}
		}
	}
}
