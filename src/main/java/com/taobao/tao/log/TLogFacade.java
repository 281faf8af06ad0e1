/*
 * Static logging entry points that can echo to Android logcat and queue LogEntry records into the
 * shared LogCache singleton. The general calls (the v/d/i/w/e variants, their format and throwable
 * forms, and aopLog) go through writeLog. writeLog needs a non-null controller from
 * TLogInitializer whose isFilter accepts the level and tag, and it drops some entries when the
 * cache reports a memory limit. The business calls (trace, user option, logic error, scene) go
 * through writeProfessionLog, which is gated only by the controller's isOpenLog switch. Entries
 * keep the raw format and arguments; the logcat echo happens only when TLogInitializer reports a
 * debuggable build, and never for the throwable variants.
 */
package com.taobao.tao.log;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.cache.LogCache;

public class TLogFacade {

	private static void logWithType(LogLevel logLevel, String tag, String format,
			Object... content) {
		// Sets type "C" and leaves both IDs empty; content passes through unchanged, so a caller's
		// array becomes the argument list.
		writeLog(logLevel, tag, "C", "", "",format, content);
	}
	

	private static void writeLog(LogLevel logLevel, String tag, String type,
			String clientID, String serverID, String format, Object... content) {
		
		// Without an installed controller, or when its filter rejects the level and tag, nothing
		// is stored; only the caller's optional logcat echo remains.
		if(TLogInitializer.getTLogControler() != null && TLogInitializer.getTLogControler().isFilter(logLevel, tag))
		{
			// Under a memory limit, only levels whose index is at or below W's are kept; any
			// higher-index level is discarded with a logcat note.
			if(LogCache.getInstance().isMemoryLimit() && (logLevel.getIndex() > LogLevel.W.getIndex()))
			{
				Log.v("TLog.TLog", "delete the log because the memory is limited!");
			}
			else
			{
				LogEntry entry = new LogEntry();
				entry.logLevel = logLevel;
				entry.tag = tag;
				entry.type = type;
				entry.clientID = clientID;
				entry.serverID = serverID;
				entry.format = format;
				entry.content = content;
				entry.timestamp = System.currentTimeMillis();

				// Length is computed after every field is set, so it covers the final tag, format
				// and content; the "normal" key keeps these entries apart from the "profession"
				// ones.
				entry.length = LogLengthCalculator.countLengthOfLog(entry);
				LogCache.getInstance().put(entry, "normal");
			}
		}
	}

	private static void writeProfessionLog(String clientID, String serverID,
			LogLevel logLevel, String tag, String type, Object... content) {
		
	   // Unlike writeLog, no level or tag filter and no memory-limit check apply here.
	   if(TLogInitializer.getTLogControler()!=null) {
            if (!TLogInitializer.getTLogControler().isOpenLog())
                return;

            LogEntry entry = new LogEntry();
            entry.logLevel = logLevel;
            entry.tag = tag;
            entry.type = type;
            entry.clientID = clientID;
            entry.serverID = serverID;
            // Format is an empty string here, whereas the plain logv-style calls pass null.
            entry.format = "";
            entry.content = content;
            entry.timestamp = System.currentTimeMillis();

            entry.length = LogLengthCalculator.countLengthOfLog(entry);
            LogCache.getInstance().put(entry, "profession");
        }

	}

	public static void formatLogv(String tag, String format,
			Object... objects) {
		// Calls with no arguments are rejected, so a format without placeholders must use the
		// plain methods. String.format runs only for the debuggable echo, so a format that needs
		// more arguments than given throws only in debuggable builds.
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || objects.length == 0)
			return; 
		
		if(TLogInitializer.isDebugable())
			Log.v(tag, String.format(format, objects));
			
		logWithType(LogLevel.V, tag, format, objects);
	}


	public static void formatLogd(String tag, String format,
			Object... objects) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || objects.length == 0)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.d(tag, String.format(format, objects));
			
		logWithType(LogLevel.D, tag, format, objects);
	}


	public static void formatLogi(String tag, String format,
			Object... objects) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || objects.length == 0)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.i(tag, String.format(format, objects));
			
		logWithType(LogLevel.I, tag, format, objects);
	}


	public static void formatLogw(String tag, String format,
			Object... objects) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || objects.length == 0)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.w(tag, String.format(format, objects));
			
		logWithType(LogLevel.W, tag, format, objects);
	}


	public static void formatLoge(String tag, String format,
			Object... objects) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || objects.length == 0)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.e(tag, String.format(format, objects));
			
		logWithType(LogLevel.E, tag, format, objects);
	}
	
	/**
	 * A null format with the message as the single content element sets these entries apart from
	 * the formatLog ones; an empty message is still accepted.
	 */
	public static void logv(String tag, String msg) {
		if (tag == null || msg == null)
			return; 

		if(TLogInitializer.isDebugable())
			Log.v(tag, msg);
		
		logWithType(LogLevel.V, tag, null, msg);
	}


	public static void logd(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.d(tag, msg);
		
		logWithType(LogLevel.D, tag, null, msg);
	}


	public static void logi(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.i(tag, msg);
		
		logWithType(LogLevel.I, tag, null, msg);
	}


	public static void logw(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.w(tag, msg);
		
		logWithType(LogLevel.W, tag, null, msg);
	}


	public static void loge(String tag, String msg) {
		if (tag == null || msg == null)
			return;
		
		if(TLogInitializer.isDebugable())
			Log.e(tag, msg);
		
		logWithType(LogLevel.E, tag, null, msg);
	}
	
	/**
	 * The echo appends a space after each message, so "a","b" prints as "a b " and a null element
	 * prints as "null". The cast hands the array over as the content itself, one element per
	 * message.
	 */
	public static void logv(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return; 
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.v(tag, sb.toString());
		}

		logWithType(LogLevel.V, tag, null, (Object[]) msgs);
	}


	public static void logd(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return;
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.d(tag, sb.toString());
		}
		logWithType(LogLevel.D, tag, null, (Object[]) msgs);
	}


	public static void logi(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return;
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.i(tag, sb.toString());
		}

		logWithType(LogLevel.I, tag, null, (Object[]) msgs);
	}


	public static void logw(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return;
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.w(tag, sb.toString());
		}
		logWithType(LogLevel.W, tag, null, (Object[]) msgs);
	}


	public static void loge(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return;
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.e(tag, sb.toString());
		}
		logWithType(LogLevel.E, tag, null, (Object[]) msgs);
	}

	/**
	 * Echoes at info level but records the entry at level E with type "A", so writeLog's filter
	 * and memory check treat it as error-level.
	 */
	public static void aopLog(String tag, String... msgs) {
		if (tag == null || msgs == null || msgs.length <= 0 )
			return;
		
		if(TLogInitializer.isDebugable())
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < msgs.length; i++)
			{
				sb.append(msgs[i]);
				sb.append(" ");
			}
			Log.i(tag, sb.toString());
		}

		writeLog(LogLevel.E, tag, "A", "", "",null, (Object[]) msgs);
	}
	
	
	//计算throwable中的错误信息。
	private static String formatThrowable(String msg, Throwable throwable) {
		// Returns null when the throwable is null; otherwise the type, the message (which may be
		// null) and the trace.
		String result = null;
		// Example: msg "load" with an IOException "disk full" gives "\tload\tjava.io.IOException
		// disk full\r\n", then one "\tat  <frame>\r\n" line per stack frame; a null msg prints as
		// "null".
		if (throwable != null) {
			StringBuilder sb = new StringBuilder();
			String throwableMessage = throwable.getMessage();
			String throwableType = throwable.getClass().getName();
			sb.append("\t");
			sb.append(msg+"\t");
			sb.append(throwableType);
			sb.append("  ");
			sb.append(throwableMessage);
			sb.append("\r\n");

			StackTraceElement[] traceElements = throwable.getStackTrace();
			int len = traceElements.length;
			for (int i = 0; i < len; i++) {
				sb.append("\tat  ");
				sb.append(traceElements[i]);
				sb.append("\r\n");
			}
			result = sb.toString();
		}
		return result;
	}

	public static void logw(String tag, String msg, Throwable e) {
		// Checking the filter first skips building the trace text for entries writeLog would drop
		// anyway; these throwable variants write nothing to logcat.
		if(e == null || TLogInitializer.getTLogControler() == null || !TLogInitializer.getTLogControler().isFilter(LogLevel.W, tag))
			return;

		String formatStr = formatThrowable(msg, e);
		// The whole trace text goes in as the format with no arguments, so the entry's content is
		// an empty array.
		logWithType(LogLevel.W, tag, formatStr);

	}
	
	public static void loge(String tag, String msg, Throwable e) {
		if(e == null || TLogInitializer.getTLogControler() == null || !TLogInitializer.getTLogControler().isFilter(LogLevel.E, tag))
			return;
		
		String formatStr = formatThrowable(msg, e);
		logWithType(LogLevel.E, tag, formatStr);
	}
	
	/**
	 * Both values are required; the entry gets tag "Trace", type "T" and empty content.
	 */
	public static void traceLog(String serverID, String sceneID){
		if(TextUtils.isEmpty(serverID) || TextUtils.isEmpty(sceneID))
			return;
		writeProfessionLog(serverID, sceneID, LogLevel.I, "Trace", "T");
	}
	
	public static void userOptionLog(String clientID, String clientModule, String option, String userID){
		if(TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientModule))
			return;
		// clientID becomes the entry tag and clientModule the first content element; option and
		// userID are stored as given, even when null or empty.
		writeProfessionLog("", "", LogLevel.I, clientID, "U", clientModule, option, userID);
	}
	
	public static void logicErrorLog(String clientID, String clientModule,  String errrorMessage){
		if(TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientModule))
			return;
		// Same layout as userOptionLog but with type "F", and the error message is the second
		// content element.
		writeProfessionLog("", "", LogLevel.I, clientID, "F", clientModule, errrorMessage);
	}
	
	

	public static void sceneLog(String clientID, String clientModule, String desc){
		if(TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientModule))
			return;
		// Type "D", with desc as the second content element.
		writeProfessionLog("", "", LogLevel.I, clientID, "D", clientModule, desc);
	}

	public static String getMemoryLog()
	{
		// Delegates straight to the cache, with no controller check.
		return LogCache.getInstance().getMemoryLog();
	}
	
}
