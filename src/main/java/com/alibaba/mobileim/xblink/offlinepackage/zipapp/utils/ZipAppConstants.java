/*
 * Collects the names of the config files inside a package, the storage folders under
 * XBlinkCacheApps, the install-state codes and the update check interval. The interval is 600000
 * ms, which is ten minutes.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils;

/**
 * Fields declared without final can be reassigned at runtime by any caller.
 */
public class ZipAppConstants {
	/**
	 * 配置文件名称
	 */
	public final static String APP_CONFIG = "app.config";
	/**
	 * 离线包内容配置文件
	 */
	public final static String APP_MANIFEST_CONFIG = "files.config";
	/**
	 * 缓存规则配置文件
	 */
	public final static String APP_CACHE_CONFIG = "cache.config";
	/**
	 * 离线包内容默认编码
	 */
	public static String DEFAULT_ENCODING = "utf-8";
	/**
	 * 解压后，存储app的root路径
	 */
	public static String ZIPAPP_ROOT_APPS_DIR = "XBlinkCacheApps/apps";
	/**
	 * 临时目录路径
	 */
	public static String ZIPAPP_ROOT_TMP_DIR= "XBlinkCacheApps/tmp";
	/**
	 * 离线包相对路径
	 */
	public static String ZIPAPP_ROOT_DIR = "XBlinkCacheApps/";
	
	/**
	 * Ends in a slash so a file name can be appended directly.
	 */
	public static String ZIPAPP_FILES_DIR = "files/";
	/**
	 * 不支持的request
	 */
	public static int UNSUPPORT = -1;
	/**
	 * 未安装
	 */
	public static int UNINSTALLED = 1;
	/**
	 * 未更新
	 */
	public static int UNUPDATE = 2;
	/**
	 * 最新
	 */
	public static int NEWEST = 0;
	/**
	 * 联网检测更新的间隔时间（毫秒）
	 */
	public static final long UPDATE_MAX_AGE = 600000;
	
	public static String PRELOAD_ZIP = "preload.zip";
}
