/*
 * Static helper over Android SharedPreferences that stores and reads string and long values by
 * file name and key, and checks a timestamp's age against GlobalConfig.maxAge. Its state is
 * process-wide: until init or reInit supplies an Application, writes are skipped, reads return ""
 * or 0, and isExpired reports true.
 */
package android.taobao.windvane.config.remote;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.config.GlobalConfig;

/**
 * 用于存储与取出SharedPreferences的工具类。
 */
public class ConfigStorage {
	private static boolean inited = false;
	private static Application mContext = null;
	private static long expireTime = 0;

	/**
	 * 初始化配置获取工程，包含初始化SharedPreferences以及缓存更新判断的时间参数。
	 */
	public static void init(Application context) {
		// Only the first non-null context is kept. maxAge is copied at this point, so a later
		// change to GlobalConfig.maxAge takes effect only through reInit.
		if (!inited && context != null) {
			mContext = context;
			expireTime = GlobalConfig.maxAge;
			inited = true;
		}
	}

	/**
	 * 再次初始化配置获取工程，使用于context变化的情况
	 */
	public static void reInit(Application context) {
		// Unlike init, this replaces the context and re-reads maxAge whenever it is given a
		// non-null context.
		if(context != null){
			mContext = context;
			expireTime = GlobalConfig.maxAge;
			inited = true;
		}
		
	}

	/**
	 * 以字符串的方式保存SharedPreferences
	 */
	public static void putStringVal(String spName, String key, String strValue) {
		if (!inited || spName == null || key == null) {
			return;
		}
		SharedPreferences sp = mContext.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, strValue);
		// commit() writes synchronously, so the value has been persisted by the time the method
		// returns.
		editor.commit();
	}

	/**
	 * 以Long型的方式保存SharedPreferences
	 */
	public static void putLongVal(String spName, String key, long lValue) {
		if (!inited || spName == null || key == null) {
			return;
		}
		SharedPreferences sp = mContext.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, lValue);
		editor.commit();
	}

	/**
	 * 以字符串的形式读取SharedPreferences
	 */
	public static String getStringVal(String spName, String key) {
		if (!inited) {
			return "";
		}
		SharedPreferences spf = mContext.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		String result = "";
		// A value stored under another type makes getString throw ClassCastException, which is
		// mapped to "".
		try {
			result = spf.getString(key, "");
		} catch (ClassCastException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * 以Long型来读去SharedPreferences
	 */
	public static long getLongVal(String spName, String key) {
		if (!inited) {
			return 0;
		}
		SharedPreferences spf = mContext.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		long result = 0;
		try {
			result = spf.getLong(key, 0);
		} catch (ClassCastException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * 判断是否过期，根据当前时间与传入时间比较。
	 * 
	 * @return 如果expireTime为0则一直为过期
	 */
	public static boolean isExpired(long time) {
		if (!inited) {
			return true;
		}
		long target = time;
		long now = System.currentTimeMillis();
		long diff = now - target;
		// The entry counts as expired when it is older than expireTime ms or lies in the future.
		// For example, with expireTime 60000 a time 90000 ms ago gives diff 90000, which is
		// expired.
		return (diff > expireTime || diff < 0); // expireTime＝0，表示一直过期。
	}
}
