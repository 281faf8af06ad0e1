package android.taobao.windvane.config;

import android.app.Application;

/**
 * Settings of the hybrid container shared by the whole app, filled in by HybridPlugin.
 */
public class GlobalConfig {

	public static Application context;
	public static String baseUrl = "http://api.m.example/rest/api3.do";
	public static String imei;
	public static String imsi;
	public static String deviceId;
	public static String ttid;
	public static String appKey;
	public static String appSecret;
	public static float density;
	/**
	 * Time in ms after which a stored config counts as expired; 0 means always expired.
	 */
	public static long maxAge = 0;
}
