/*
 * Handles any broadcast it receives. It clears the foreground flag and, on EMUI devices, turns on
 * HW push and saves that setting. It then starts TCMSService unless the saved hasLoginOut flag is
 * set.
 */
package com.alibaba.mobileim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.wxlib.util.SysUtil;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SysUtil.setForeground(false);
		
		// setForeground runs before this guard, so it takes effect even when the context is null.
		if (context == null) {
			return;
		}
		
		if (EMUICheckUtil.isEMUI()) {
			PushManager.enableHWPush(true);
			PrefsTools.setBooleanPrefs(context, "settingHwPush", true);
		}
		
		if(!PrefsTools.getBooleanPrefs(context, "hasLoginOut")){
			WxLog.d("BootReceiver", intent.getAction());
			Intent tcmsIntent = new Intent(context, TCMSService.class);
			SysUtil.startServiceSafely(tcmsIntent);
		}else{
			// When the user has logged out, the process ends here instead of starting any service.
			System.exit(0);
		}
	}
}
