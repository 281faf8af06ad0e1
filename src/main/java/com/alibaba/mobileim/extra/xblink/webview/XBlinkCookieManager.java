/*
 * Wraps the platform CookieManager to read and write cookies per URL, logging each access when
 * TaoLog logging is on. onCreate must run first: it creates the CookieSyncManager singleton that
 * the other methods read, turns on cookie acceptance, and on API level 10 starts a background swap
 * of WebSyncManager's internal handler for SyncHandler. After the swap, SyncHandler flushes
 * cookies from RAM to storage every SYNC_LATER_INTERVAL and re-arms itself, using the SYNC_MESSAGE
 * code read from the system class.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.mobileim.extra.xblink.thread.WVThreadPool;
import com.alibaba.mobileim.extra.xblink.util.TaoLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XBlinkCookieManager {
	private static final String TAG = "WVCookieManager";
	/**
	 * Default code only; tweakWebSyncHandler overwrites it with WebSyncManager's own value so both
	 * handlers agree on which message means sync.
	 */
	private static int SYNC_MESSAGE = 101;
	/**
	 * Milliseconds between syncs: 300 * 1000 = 300000, five minutes.
	 */
	private static int SYNC_LATER_INTERVAL = 300 * 1000;
	
	public static void onCreate(Context context){
        // Must come before any CookieSyncManager.getInstance() call, including the reflective
        // reads in tweakWebSyncHandler.
        CookieSyncManager.createInstance(context);
        if(Build.VERSION.SDK_INT == 10){
        	/*
        	 * 在API 10上替换WebSyncManager内部的Handler,
        	 * 由自定义的SyncHandler定时把Cookie同步到存储中
        	 */
        	tweakWebSyncHandler();
        }
        CookieManager.getInstance().setAcceptCookie(true);
		
	}
	
	/**
	 * 根据url得到对应的cookie
	 * @param url
	 * @return 成功:返回cookie
	 *         失败:返回null
	 */
	public static String getCookie(String url) {
		// Stays null for a null or empty url, so CookieManager is not queried then.
		String cookie = null;
		if(!TextUtils.isEmpty(url)) {
			
			cookie = CookieManager.getInstance().getCookie(url);
			if(TaoLog.getLogStatus()) {
				TaoLog.i(TAG, "get cookie : " + cookie + ";url: " + url);
			}
		}
		return cookie;
	}

	/**
	 * 根据url设置cookie
	 * @param url
	 * @param cookie
	 */
	public static void setCookie(String url,String cookie) {
		// An empty cookie string is still passed through; only a null cookie or an empty url is
		// ignored.
		if (!TextUtils.isEmpty(url) && cookie != null) {
			if(TaoLog.getLogStatus()){
				TaoLog.i(TAG, "set cookie: " + cookie + ";url: " + url);
			}
	        CookieManager.getInstance().setCookie(url,cookie);
		}
	}
	
	/**
	 * tweak WebSyncManager's SyncHandler, replace it as our own handler
	 */
	private static void tweakWebSyncHandler(){
		
 		// Runs off the caller's thread because the wait loop below may sleep five times for 300
 		// ms.
 		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Field filedSyncTypeMessage = null;
					filedSyncTypeMessage = Class.forName("android.webkit.WebSyncManager").getDeclaredField("SYNC_MESSAGE");
					filedSyncTypeMessage.setAccessible(true);
					SYNC_MESSAGE = (Integer)filedSyncTypeMessage.get(null);
					Field filedSyncHandler = null;
					filedSyncHandler = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mHandler");
					filedSyncHandler.setAccessible(true);
					Handler SysHandler = (Handler) filedSyncHandler.get(CookieSyncManager.getInstance());
					// wait up to 5 times for the system handler to be created
					int count = 0;
					// count grows only on a null read, so the wait tops out near 1.5 s; a non-null
					// handler breaks out at once.
					while(count < 5){
						if(SysHandler == null){
							Thread.sleep(300);
							SysHandler = (Handler) filedSyncHandler.get(CookieSyncManager.getInstance());
							count++;
						}else{
							if(TaoLog.getLogStatus()) TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + count);
							break;
						}
					}
					if(SysHandler == null){
						TaoLog.w(TAG, "tweakWebSyncHandler sys handler is not create.");
						return;
					}
					SysHandler.removeMessages(SYNC_MESSAGE);
					// Uses the system handler's Looper so syncs run on the thread WebSyncManager
					// already used.
					SyncHandler xBlinkSyncHandler = new SyncHandler(SysHandler.getLooper());
					filedSyncHandler.set(CookieSyncManager.getInstance(),xBlinkSyncHandler);
					// The first sync fires after five minutes; each later one is scheduled by
					// SyncHandler itself.
					xBlinkSyncHandler.sendMessageDelayed(xBlinkSyncHandler.obtainMessage(SYNC_MESSAGE), SYNC_LATER_INTERVAL);
					
					
					
					if(TaoLog.getLogStatus()) TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + SysHandler);
				} catch (Throwable e) {
					// Any reflection failure or interrupt is logged and swallowed, so onCreate's
					// caller never sees it.
					TaoLog.e(TAG, "tweakWebSyncHandler exception: " + e);
				}
			}
 		});

	}
	
	static class SyncHandler extends Handler {
		public SyncHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Syncs WebSyncManager from RAM to flash and schedules the next sync
		 */
		@TargetApi(value = 9)
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SYNC_MESSAGE) {
				if (TaoLog.getLogStatus())
					TaoLog.v("SyncHandler",
							"*** WebSyncManager sync *** handle message: " + msg.what);
				try {
					if (Build.VERSION.SDK_INT >= 9) {
						Method syncFromRamToFlashMethod = Class.forName("android.webkit.WebSyncManager").getDeclaredMethod("syncFromRamToFlash");
						syncFromRamToFlashMethod.setAccessible(true);
						syncFromRamToFlashMethod.invoke(CookieSyncManager.getInstance());
					}
				} catch (Throwable e) {
					TaoLog.e("SyncHandler", "handleMessage exception: " + e);
				}
				// Re-arms even when the reflective call failed, so the five-minute cycle keeps
				// running.
				this.sendMessageDelayed(this.obtainMessage(SYNC_MESSAGE),
						SYNC_LATER_INTERVAL);
			}
		}
	}

}
