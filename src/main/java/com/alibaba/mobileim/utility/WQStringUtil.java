/*
 * Returns at most the first length characters of a string, giving an empty string for null, empty
 * input or a non-positive length; e.g. leftStr("abcdef", 3) gives "abc".
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

/**
 * 字符串操作
 */
public class WQStringUtil {

	/**
	 * @param str
	 * @param length
	 * @return String 从左边截取指定长度的字符
	 */
	public static String leftStr(String str, int length) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else {
			if (length > 0) {
				if (str.length() > length) {
					str = str.substring(0, length);
				}
			} else {
				str = "";
			}
		}
		return str;
	}
}
