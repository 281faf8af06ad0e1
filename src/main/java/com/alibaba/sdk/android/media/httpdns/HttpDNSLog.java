/*
 * Sends messages to android.util.Log under one tag, but only while a static switch is on. The
 * switch starts off and is set through HttpDNS.enableLog; other classes also check it before
 * printing stack traces.
 */
package com.alibaba.sdk.android.media.httpdns;

import android.util.Log;

class HttpDNSLog {

	private static final String LOG_TAG = "HttpDNS";
	private static boolean 		enableLog = false;
	
	public static void enableLog(boolean enable){
		enableLog = enable;
	}
	
	public static boolean isEnabled(){
		return enableLog;
	}
	
	protected static void logV(String log) {
		if(enableLog)
			Log.v(LOG_TAG, log);
	}

	protected static void logD(String log) {
		if(enableLog)
			Log.d(LOG_TAG, log);
	}

	protected static void logI(String log) {
		if(enableLog)
			Log.i(LOG_TAG, log);
	}

	protected static void logW(String log) {
		if(enableLog)
			Log.w(LOG_TAG, log);
	}

	protected static void logE(String log) {
		if(enableLog)
			Log.e(LOG_TAG, log);
	}
	
}
