/*
 * Persists offline-app records in SharedPreferences using two kinds of file. Each appkey has its
 * own file holding the app's fields and an int "status". A shared "XBlinkAppList" file maps each
 * appkey to 1 (valid) or -1 (invalid). putApp writes the per-app file and registers the appkey in
 * the list, and getAllApp walks the list and loads each valid app through getApp. Every write uses
 * commit(), so it finishes before the method returns.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppConfig;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class AppStorage {

	private final static String TAG = "AppStorage";

	/**
	 * app有效
	 */
	public static final int STATUS_VALID = 1;
	/**
	 * app无效
	 */
	public static final int STATUS_INVALID = -1;
	private static final String SP_APP_LIST_KEY = "XBlinkAppList";

	private static AppStorage appStorage;

	private Application context;

	/**
	 * The instance is created on the first call with whatever GlobalConfig.context holds at that
	 * moment. Later changes to that field do not reach the instance.
	 */
	public synchronized static AppStorage getInstance() {
		if (appStorage == null) {
			appStorage = new AppStorage(GlobalConfig.context);
		}
		return appStorage;
	}

	public AppStorage(Application context) {
		super();
		this.context = context;
	}

	/**
	 * This shares the "status" key with putApp in the per-app file, so whichever of the two runs
	 * last decides what getApp returns.
	 */
	public void setAppPackageCacheSetting(String appkey, int status) {
		if (TextUtils.isEmpty(appkey)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(appkey, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("status", status);
		editor.commit();
	}

	/**
	 * 存储app信息
	 * 
	 * @param config
	 *            app信息，其中status为-1表示无效，1表示有效
	 */
	public void putApp(AppInfo config) {
		if (config == null) {
			return;
		}
		String appkey = config.getAppkey();
		if (TextUtils.isEmpty(appkey)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(appkey, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("name", config.getName());
		editor.putString("appkey", config.getAppkey());
		editor.putString("version", config.getVersion());
		editor.putString("icon", config.getIcon());
		editor.putString("url", config.getUrl());
		editor.putString("approotpath", config.getAppRootPath());
		editor.putString("minsdk", config.getMinsdk());
		editor.putInt("status", config.getStatus());
		editor.commit();
		// Only a missing entry is added. An appkey already marked -1 by gPut therefore stays
		// invalid after its info is stored again.
		if (!isAppkeyExistInAppList(appkey)) {
			gPut(appkey, STATUS_VALID);
		}
	}

	private boolean isAppkeyExistInAppList(String appkey) {
		SharedPreferences sp = context.getSharedPreferences(SP_APP_LIST_KEY, Context.MODE_PRIVATE);
		return sp.contains(appkey);
	}

	public Map<String, AppInfo> getAllApp() {

		Map<String, AppInfo> infos = null;

		SharedPreferences globalSP = context.getSharedPreferences(SP_APP_LIST_KEY, Context.MODE_PRIVATE);

		Map<String, Integer> appPairs = null;
		try {
			// The cast is unchecked. A non-Integer value fails only at the unboxing below, where
			// the per-entry catch skips that app.
			appPairs = (Map<String, Integer>) globalSP.getAll();
		} catch (ClassCastException e) {
			TaoLog.e(TAG, "" + e);
			appPairs = null;
		} catch (NullPointerException e) {
			TaoLog.e("ConfigStorage", "getAllApp: NullPointerException: " + e.getMessage());
			appPairs = null;
		}

		// Returns null when the list cannot be read, and an empty map when the list exists but
		// holds no valid app.
		if (null != appPairs) {
			infos = new HashMap<String, AppInfo>();
			// 遍历
			for (Entry<String, Integer> entry : appPairs.entrySet()) {
				try {
					int status = entry.getValue();
					if (status == STATUS_VALID) {

						AppInfo config = getApp(entry.getKey());
						if (config != null) {
							// The map is keyed by the appkey saved inside the per-app file, not by
							// the list key. A file without an "appkey" entry puts its app under a
							// null key.
							infos.put(config.getAppkey(), config);
						}
					}
				} catch (Exception e) {

				}

			}
		}

		return infos;
	}

	/**
	 * 根据appkey获得app信息<br>
	 * 只要appkey有效，就返回
	 * 
	 * @param appkey
	 *            应用的key
	 * @return
	 */
	public AppInfo getApp(String appkey) {
		if (TextUtils.isEmpty(appkey)) {
			return null;
		}
		// The file is not checked for existence. An appkey that was never stored yields an AppInfo
		// with null fields and status 1.
		SharedPreferences sp = context.getSharedPreferences(appkey, Context.MODE_PRIVATE);
		AppInfo config = new AppInfo();
		try {
			config.setName(sp.getString("name", null));
			config.setAppkey(sp.getString("appkey", null));
			config.setVersion(sp.getString("version", null));
			config.setIcon(sp.getString("icon", null));
			config.setAppRootPath(sp.getString("approotpath", null));
			config.setMinsdk(sp.getString("minsdk", null));
			config.setUrl(sp.getString("url", null));
			config.setCacheRule(sp.getString("cacheRule", null));
			config.setStatus(sp.getInt("status", STATUS_VALID));
			return config;
		} catch (ClassCastException e) {
			TaoLog.e(TAG, "" + e);
			return null;
		}

	}

	/**
	 * 全局存储appkey的状态
	 * 
	 * @param appkey
	 *            需要存储的appkey
	 * @param status
	 *            当前appkey的状态，1-有效，-1-无效
	 */
	public void gPut(String appkey, int status) {
		// 这个appkey用于存储app是否可用
		if (TextUtils.isEmpty(appkey) || context == null) {
			return;
		}
		// The file holds one int entry per appkey, and getAllApp keeps only entries equal to
		// STATUS_VALID.
		SharedPreferences sp = context.getSharedPreferences(SP_APP_LIST_KEY, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(appkey, status);
		editor.commit();
	}

	/**
	 * 存储当前离线包的缓存规则信息
	 * 
	 * @param appkey
	 * @param cacheRule
	 */
	public void putAppCacheRule(String appkey, String cacheRule) {
		// An empty rule is ignored rather than written, so it cannot clear a rule already stored.
		if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(cacheRule)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(appkey, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("cacheRule", cacheRule);
		editor.commit();
	}

	public static void updateAppConfig(AppConfig config) {
		// config must be non-null. Example: disableGlobalCache true and disablePackageCache false
		// store -1 in the app list, which getAllApp then skips, and status 1 in the per-app file.
		getInstance().gPut(config.getAppkey(), config.isDisableGlobalCache() ? STATUS_INVALID : STATUS_VALID);
		getInstance().setAppPackageCacheSetting(config.getAppkey(),
				config.isDisablePackageCache() ? STATUS_INVALID : STATUS_VALID);
	}
}
