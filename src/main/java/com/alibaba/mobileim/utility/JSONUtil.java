/*
 * Wraps fastjson conversions between Java objects, JSON text and JSON trees, logging failures and
 * returning fallback values instead of throwing. With throwException fixed at false the rethrow
 * branches are never taken. Callers therefore get "" from toString, null from make and the tree
 * converters, and an empty list from the list parsers. The skipping toList variant converts each
 * array element through fromJsonObjToJavaObj.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Json工具类，用于普通JSONObject与JavaObject的互转
 *
 */
public class JSONUtil {
	private static final String TAG = "JSONUtil";
	private static final boolean throwException = false;
	/**
	 * 将javaObject转换成json字符串
	 * 
	 * @param javaObject
	 * @return
	 */
	public static String toString(Object javaObject) {
		// Starts as "", so a serialization failure also yields an empty string.
		String str = "";
		try {
			if (javaObject == null) {
				return "";
			}
			str = JSON.toJSONString(javaObject);
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
		}
		return str;
	}

	/**
	 * 将json字符串创建对象
	 * 
	 * @param jsonString
	 * @param objClass
	 * @return
	 */
	public static <T> T make(String jsonString, Class<T> objClass) {
		T retObj = null;
		try {
			// Null or empty text returns null without calling the parser.
			if (!TextUtils.isEmpty(jsonString)) {
				retObj = JSON.parseObject(jsonString, objClass);
			}
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
		}
		return retObj;
	}

	/**
	 * 将json字符串创建对象
	 * 
	 * @param jsonString
	 * @param objClass
	 * @return
	 */
	public static <T> List<T> toList(String jsonString, Class<T> objClass) {
		List<T> retObj = null;
		try {
			if (TextUtils.isEmpty(jsonString)) {
				retObj = new ArrayList<T>();
			} else {
				retObj = JSON.parseArray(jsonString, objClass);
			}
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
			// A malformed string yields an empty list rather than null.
			retObj = new ArrayList<T>();
		}
		return retObj;
	}
	
	/**
	 * 将json字符串创建对象
	 * 
	 * @param jsonString
	 * @param objClass
	 * @return
	 */
	public static <T> List<T> toList(String jsonString, Class<T> objClass, boolean skipInvalidData) {
		List<T> retObj = null;
		// With skipInvalidData false this behaves exactly like the two-argument toList.
		if (!skipInvalidData) {
			return toList(jsonString, objClass);
		}
		try {
			if (TextUtils.isEmpty(jsonString)) {
				retObj = new ArrayList<T>();
			} else {
				retObj = new ArrayList<T>();
				// Text that is not a JSON array throws here and the outer catch returns an empty
				// list; for "[{...}, 5]" only the object survives, since 5 fails getJSONObject.
				JSONArray jsonArray = JSONArray.parseArray(jsonString);
				for (int i = 0 ; i < jsonArray.size(); i++) {
					// fromJsonObjToJavaObj catches its own errors and returns null, so a null
					// result is skipped. Exceptions escaping this call, such as from
					// getJSONObject, also drop the element.
					try {
						T item = fromJsonObjToJavaObj(jsonArray.getJSONObject(i), objClass);
						if (item != null) {
							retObj.add(item);
						}
					} catch (Exception e) {
						//如果其中有一项数据错误，则跳过
					}
				}
			}
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
			retObj = new ArrayList<T>();
		}
		return retObj;
	}
	
	/**
	 * 从JavaObject转换为JsonObject
	 * @param javaObj
	 * @return
	 */
	public static Object fromJavaObjtoJsonObj(Object javaObj) {		
		Object object = null;
		try {
			object =  JSON.toJSON(javaObj);
		}catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
		}
		return object;
	}

	/**
	 * 从JsonObject转换为JavaObject
	 * @param jsonObj
	 * @param clazz
	 * @return
	 */
	public static <T> T fromJsonObjToJavaObj(JSON jsonObj, Class<T> clazz) {		
		Object javaObject = null;
		try {
			javaObject =  JSON.toJavaObject(jsonObj, clazz);
		}catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
			if (IMChannel.DEBUG && throwException) {
				throw new RuntimeException(e);
			}
		}
		// Unchecked cast; null comes back when conversion failed or produced null.
		return (T) javaObject;
	}

}
