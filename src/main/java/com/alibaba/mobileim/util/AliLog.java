/*
 * Writes messages to the Android log at verbose, debug, info or warn level under the given tag.
 * String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package com.alibaba.mobileim.util;

import android.util.Log;

/**
 * Log output of the client, tagged by component.
 */
public class AliLog {
	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
