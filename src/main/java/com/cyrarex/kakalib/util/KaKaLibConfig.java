/*
 * Holds process-wide SDK switches as mutable static fields and performs one-time SDK start-up.
 * sdkGlobalInit reads isReleaseMode and, through UserTrackHelper, needUserTrack and
 * needCatchCrash, so callers must set these flags before calling it. It then fetches the host
 * whitelist on a background thread and stores it.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;

import java.util.ArrayList;

public class KaKaLibConfig {
	protected static final String TAG = "KaKaLibConfig";
	public static final String HUOYAN_SDK_VERSION = "huoyanSDK2.2.4.10";
	public static final boolean isJar = true;
	public static boolean USE_CO_API = false;
	public static int cameraDisplayOrientation = 90;
	public static boolean useDefaultBrowserInHuoYanSDK = true;
	public static ArrayList<Intent> customOpenBrowserIntents = null;
	public static boolean needInitAnim = true;
	public static boolean isReleaseMode = false;
	public static boolean needInitTaosdk = true;
	public static boolean needUserTrack = true;
	public static boolean needCatchCrash = false;
	public static boolean useSystemProgressDialog = false;
	public static boolean useFrontCameraDefault = false;
	
	public static int initLayoutId;
	/**
	 * Runs its steps in order: logging is switched on whenever isReleaseMode is false, tracking is
	 * initialised synchronously on the caller's thread, and the whitelist fetch runs
	 * asynchronously, so this returns before the whitelist is written.
	 */
	public static void sdkGlobalInit(final Context context) {
		// 控制Log输出
		KakaLibLog.setLogSwitcher(!isReleaseMode);
		// 初始化用户行为统计
		UserTrackHelper.init(context);
		
		// The whitelist is read through the API processor off the calling thread. Any exception is
		// logged rather than thrown, so a failed fetch leaves whatever whitelist was stored before
		// unchanged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// 写入白名单
					String config = KaKaLibApiProcesser.readWhiteHosts();
					// An empty or null result is not written, which keeps an earlier stored
					// whitelist from being replaced by nothing.
					if(!TextUtils.isEmpty(config)){
						KaKaLibUtils.writeWhiteHosts(context, config);
					}
					
				} catch (Exception e) {
					KakaLibLog.Loge(TAG, "writeWhiteHosts e" + e.getLocalizedMessage());
				}
			}
		}).start();
		
		
	}
	
}
