/*
 * Lazily creates one process-wide manager whose constructor stores the application context and
 * loads account types, status types and smileys, with region data loaded on a background thread.
 * getInstance also initializes TrustWebListMgr on first creation. Exit only clears the instance,
 * so the next getInstance rebuilds it while static fields such as appContext keep their values.
 */
package com.alibaba.mobileim.model;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.Smileys;
import com.alibaba.mobileim.util.TrustWebListMgr;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.RegionType;
import com.alibaba.mobileim.xml.StatusType;

/**
 * APP 管理类
 * 
 */

public class AppManager {
	private static AppManager appMgr = null;
	public static Context appContext;
	private static NotificationManager mNotificationMgr = null;
	public static int sysUserNotifyId = R.drawable.ww_online_small;
	public static int sysMessageNotifyId = R.drawable.ww_system_msg;
	public static AccountManager aliwwInstance = null;
	public static long dxServerTime = 0;
	

	public static void Exit() {
		appMgr = null;
	}

	private void Init() {
		AccountType.load(appContext.getResources());
		StatusType.load(appContext.getResources());
		
		Smileys.init(appContext);
		// 地区数据在后台线程加载
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Region data may not be ready when getInstance returns, since it loads
				// asynchronously.
				RegionType.load(appContext.getResources());
				
			}}).start();
	}

	private AppManager(Context appContext) {
		// Stores the application context rather than the caller's, so a short-lived context is not
		// retained.
		AppManager.appContext = appContext.getApplicationContext();
		Init();
	}

	public static boolean IsExit() {
		return appMgr == null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static AppManager getInstance(Context ctx) {
		if (appMgr == null) {
			appMgr = new AppManager(ctx);	
			TrustWebListMgr.init(ctx);
		}
		return appMgr;
	}
}
