/*
 * Routes Android logging through one process-wide switch that starts off, so every method does
 * nothing until setEnabled(true). The one-argument variants log under the fixed tag
 * "MediaService", and the two-argument variants use the caller's tag. When enabled, printStack
 * sends a non-null throwable's stack trace to standard error.
 */
package com.alibaba.sdk.android.media.utils;

import android.util.Log;

public final class MediaLog {
	
	private static final String TAG = "MediaService";
	
	/**
	 * Read on every call, so toggling it affects all later log calls across the process.
	 */
	private static boolean enable = false;
	
	public static void setEnabled(boolean enable){
		MediaLog.enable = enable;
	}

	public static void v(String message) {
		if (enable)
			Log.v(TAG, message);
	}

	public static void d(String message) {
		if (enable) {
			Log.d(TAG, message);
		}
	}

	public static void i(String message) {
		if (enable)
			Log.i(TAG, message);
	}

	public static void w(String message) {
		if (enable)
			Log.w(TAG, message);
	}

	public static void e(String message) {
		if (enable) {
			Log.e(TAG, message);
		}
	}

	public static void v(String tag, String message) {
		if (enable)
			Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		if (enable) {
			Log.d(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (enable)
			Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		if (enable)
			Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		if (enable) {
			Log.e(tag, message);
		}
	}

	public static void printStack(Throwable e) {
		if (enable && null != e) {
			e.printStackTrace();
		}
	}

}
