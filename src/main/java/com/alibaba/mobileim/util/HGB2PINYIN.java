package com.alibaba.mobileim.util;

import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

/**
 * The pinyin of Chinese text (GB characters), for sorting names; other characters stay as they
 * are, lower-cased.
 */
public class HGB2PINYIN {
	public static String toPinyin(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			List<String> readings = PinYinUtil.findPinyin(text.charAt(i));
			sb.append(readings == null || readings.isEmpty() ? String.valueOf(Character.toLowerCase(text.charAt(i))) : readings.get(0));
		}
		return sb.toString();
	}
}
