package com.taobao.cli.util;

import android.util.Log;

/**
 * Log of the cli library; silent until setPrintLog(true).
 */
public class TaoLog {

	private static boolean printLog = false;

	public static void setPrintLog(boolean print) {
		printLog = print;
	}

	public static void Loge(String tag, String msg) {
		if (printLog) {
			Log.e(tag, msg);
		}
	}
}
