package android.taobao.windvane;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.taobao.windvane.webview.WVCookieManager;
import android.text.TextUtils;

/**
 * 为了给使用webview的app提供统一的功能，委托了HybridPlugin来处理和WVAPP相关关的内容
 * 
 * 提供统一的cookie管理和初始化。
 * 
 */

public class HybridPlugin {

	public static WVIAdapter wvAdapter = null;

	/**
	 * 初始化Hybrid Module
	 * <ul>
	 * 	<li>Cookie初始化</li>
	 *  <li>Cache初始化</li>
	 *  <li>解压体验包</li>
	 *  <li>安全模块初始化</li>
	 * </ul>
	 * @param context 请使用application的context。可以使用getApplicationContext方法
	 */
	public static void init(Context context){
		init(context, null, 10);
	}
	
	/**
	 * 初始化Hybrid Module
	 * <ul>
	 * 	<li>Cookie初始化</li>
	 *  <li>Cache初始化</li>
	 *  <li>解压体验包</li>
	 *  <li>安全模块初始化</li>
	 * </ul>
	 * @param context 			请使用application的context。可以使用getApplicationContext方法
	 * @param cacheDir 			指定WebView Cache的路径
	 * @param cacheStrategy 	指定Cache的自动清除策略
	 */
	public static void init(Context context, String cacheDir, int cacheStrategy){
		init(context, cacheDir, cacheStrategy, null);
	}

	/**
	 * 初始化Hybrid Module
	 * <ul>
	 * 	<li>Cookie初始化</li>
	 *  <li>Cache初始化</li>
	 *  <li>解压体验包</li>
	 *  <li>安全模块初始化</li>
	 * </ul>
	 * @param context 			请使用application的context。可以使用getApplicationContext方法
	 * @param cacheDir 			指定WebView Cache的路径
	 * @param cacheStrategy 	指定Cache的自动清除策略
	 * @param resName 			体验包资源名
	 */
	public static void init(Context context, String cacheDir, int cacheStrategy, String resName){
		GlobalConfig.context = (Application)context.getApplicationContext();
		
		WVCookieManager.onCreate(context);
		
		CacheManager.getInstance().init(context, cacheDir, cacheStrategy);
		if(resName != null){
			CacheManager.getInstance().unPackRes(context, resName);
		}
		android.taobao.windvane.security.SecurityManager.getInstance().init((ContextWrapper)context);
	}
	
	/**
	 * 初始化网络请求需要的参数
	 * @param imei String 手机的IMEI 
	 * @param imsi String 手机的IMSI
	 * @param appKey String 平台提供的AppKey
	 * @param ttid String 平台分配的TTID
	 */
	public static void initParameter(String imei, String imsi, String appKey, String ttid) {
		GlobalConfig.imei = imei;
		GlobalConfig.imsi = imsi;
		GlobalConfig.appKey = appKey;
		if (TextUtils.isEmpty(ttid)) {
			GlobalConfig.ttid = "hybrid@taobao_android_2.7.0";
		} else {
			GlobalConfig.ttid = ttid;
		}
		UserTrackUtil.init();
	}
	
	/**
	 * 初始化网络请求需要的参数
	 * @param imei String 手机的IMEI 
	 * @param imsi String 手机的IMSI
	 * @param deviceId String 手机的DeviceId 
	 * @param ttid String 平台分配的TTID
	 * @param appKey String 平台提供的AppKey
	 * @param appSecret String 平台提供的AppSecret
	 */
	public static void initParameter(String imei, String imsi, String deviceId, String ttid, String appKey, String appSecret) {
		GlobalConfig.imei = imei;
		GlobalConfig.imsi = imsi;
		GlobalConfig.deviceId = deviceId;
		if (TextUtils.isEmpty(ttid)) {
			GlobalConfig.ttid = "hybrid@taobao_android_2.7.0";
		} else {
			GlobalConfig.ttid = ttid;
		}
		GlobalConfig.appKey = appKey;
		GlobalConfig.appSecret = appSecret;
		UserTrackUtil.init();
	}
	
	/**
	 * 
	 * @param imei String 手机的IMEI 
	 * @param imsi String 手机的IMSI
	 * @param appKey String 平台提供的AppKey
	 * @param ttid String 平台分配的TTID
	 * @param appSecret String 平台提供的AppSecret
	 * @deprecated
	 */
	@Deprecated
	public static void initParameter(String imei, String imsi, String appKey, String ttid, String appSecret) {
		initParameter(imei, imsi, appKey, ttid);
		GlobalConfig.appSecret = appSecret;
		
	}
	
	/**
	 * 设置是否开启日志
	 * @param fLog boolean
	 */
	public static void openLog(boolean fLog) {
		TaoLog.setLogSwitcher(fLog);
	}
	
	/**
	 * 清除缓存。App调用此方法清除全局Cache。
	 */
	public static void clearCache(Context context){
		CacheManager.getInstance().clearCache(context);
	}
	
	/**
	 * 判断URL是否是外链地址。
	 * @see #isTrustedUrl(String)
	 * @param url
	 * @return true：是外链。false：不是外链。
	 */
	@Deprecated
	public static boolean isExternalUrl(String url){
		return !CacheManager.getInstance().isTrustedUrl(url);
	}
	
	/**
	 * 判断URL是否是可信任地址。
	 * @param url
	 * @return true：受信任。false：是外域。
	 */
	public static boolean isTrustedUrl(String url){
		return CacheManager.getInstance().isTrustedUrl(url);
	}
	
	/**
	 * 设置请求服务的指定URL，接口会进行区分，走日常URL，走预发URL
	 * @param envMode int 环境变量(如日常，预发等)
	 */
	public static void setEnvMode(int envMode) {
		if (envMode == 1) {
			GlobalConfig.baseUrl = "http://api.wapa.taobao.com/rest/api3.do";
		} else if (envMode == 2) {
			GlobalConfig.baseUrl = "http://api.waptest.taobao.com/rest/api3.do";
		} else {
			GlobalConfig.baseUrl = "https://api.m.taobao.com/rest/api3.do";
		}
		
	}
	
	/**
	 * 设置全局的maxAge
	 * @param maxAge 时间间隔
	 */
	public static void setMaxAge(long maxAge) {
		GlobalConfig.maxAge = maxAge;
	}
}
