package com.taobao.speech.utils;

import android.util.Log;

/**
 * Log switch of the speech client; closed by default.
 */
public class JoyPrint {
	private static boolean sPrint = false;

	public static void openPrint() {
		sPrint = true;
	}

	public static void closePrint() {
		sPrint = false;
	}

	public static void e(String tag, String msg) {
		if (sPrint) {
			Log.e(tag, msg);
		}
	}
}
