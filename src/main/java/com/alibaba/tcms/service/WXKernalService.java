/*
 * A service whose every start command stores itself as the static instance, briefly enters and
 * leaves foreground state, then stops itself.
 */
package com.alibaba.tcms.service;

import android.content.Intent;

public class WXKernalService extends WXForegroundBaseService {
	private static WXKernalService instance;
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		instance = this;
		//启动前台服务
		myStartForeground();
		//马上关掉前台服务
		myStopForeground();
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
