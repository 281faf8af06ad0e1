package android.taobao.windvane.stat;

import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.util.WVUrlUtil;

import com.taobao.statistic.TBS;

import java.util.Map;

/**
 * The hybrid container's user track: events go to the app's statistics (TBS). Resource loads are
 * tracked only once init has run and the cache rules ask for logs.
 */
public class UserTrackUtil {

	private static boolean inited = false;

	public static void init() {
		inited = true;
	}

	public static void commitEvent(int eventId, String arg1, String arg2, String arg3) {
		TBS.Ext.commitEvent(eventId, arg1, arg2, arg3);
	}

	public static void commitEvent(String page, int eventId, String arg1, String arg2, String arg3, String arg4) {
		TBS.Ext.commitEvent(page, eventId, arg1, arg2, arg3, arg4);
	}

	/**
	 * Whether the load of url is reported: an http(s) resource, with tracking on.
	 */
	public static boolean isNeedTrack(String url) {
		return inited && WVUrlUtil.isCommonUrl(url)
				&& CacheManager.getInstance().isLogEnabled();
	}

	/**
	 * Reports one resource load of the page pageUrl: its name, times, code and error.
	 */
	public static void webTrack(String pageUrl, Map<String, Object> data) {
		TBS.Ext.commitEvent("Page_WindVane", 21043, pageUrl, String.valueOf(data));
	}
}
