/*
 * Thin wrappers over android.util.Log, all silenced by the constant isPrintLog except Logf, which
 * logs whenever tag and message are non-null; also a static saved-traffic counter.
 */
package com.zenrelin.util;

import android.util.Log;

public class SpduLog
{
	private static long savedTraffic = 0;

	public static final boolean isPrintLog = false;
	
	public static void Logd(String Tag, String Msg)
	{
		if(isPrintLog){
			Log.d(Tag,Msg);
		}
	}
	
	public static void Logd(String Tag, String Msg, long startNanos)
	{
		if(isPrintLog){
			// now() is only nonzero when logging is on, which is the only case that reaches this
			// line.
			long elapseNanos = SpduLog.now() - startNanos;
			Log.d(Tag, Msg + " Time:" + elapseNanos);
		}
	}

	public static void Loge(String Tag, String Msg)
	{
		if(isPrintLog){
			Log.e(Tag,Msg);
		}
	}

	public static void Logi(String Tag, String Msg)
	{
		if(isPrintLog){
			Log.i(Tag,Msg);
		}
	}

	public static void Logv(String Tag, String Msg)
	{
		if(isPrintLog){
			Log.v(Tag,Msg);
		}
	}
	
	public static void Logw(String Tag, String Msg)
	{
		if(isPrintLog){
			Log.w(Tag,Msg);
		}
	}	
	
	public static void Logf(String Tag, String Msg)
	{
		if(Tag != null && Msg != null) {
			Log.d(Tag, Msg);
		}
	}
	
	public static void addTraffic(long traffic)
	{
		savedTraffic += traffic;
	}
	
	public static long getSavedTraffic()
	{
		return savedTraffic;
	}
	
	public static long now()
	{
		// Returns 0 when logging is off, so timings are only meaningful with it on.
		if (isPrintLog)
		{
			return System.nanoTime();
		}
		return 0;
	}
}
