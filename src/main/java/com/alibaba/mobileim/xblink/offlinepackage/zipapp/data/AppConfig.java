/*
 * Holds the two cache switches for one appkey, both false by default. AppStorage.updateAppConfig
 * stores status -1 for each flag that is true and status 1 for each flag that is false.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.data;

public class AppConfig {
	/**
	 * If this is null or empty, AppStorage.updateAppConfig stores nothing.
	 */
	private String appkey;
	/**
	 * 是否禁用某个app的包级别缓存
	 */
	private boolean isDisablePackageCache = false;
	/**
	 * 是否禁用xblink系统提供的缓存系统
	 */
	private boolean isDisableGlobalCache = false;

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public boolean isDisablePackageCache() {
		return isDisablePackageCache;
	}

	public void setDisablePackageCache(boolean isDisablePackageCache) {
		this.isDisablePackageCache = isDisablePackageCache;
	}

	public boolean isDisableGlobalCache() {
		return isDisableGlobalCache;
	}

	public void setDisableGlobalCache(boolean isDisableGlobalCache) {
		this.isDisableGlobalCache = isDisableGlobalCache;
	}

}
