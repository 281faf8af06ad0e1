/*
 * Maps a few server error codes to user-facing Chinese messages. getErrorInfo returns null for any
 * code not in the map, so callers need a fallback.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import java.util.HashMap;
import java.util.Map;

public class MTopErrorInfo {
	
	private static final Map<String, String> ERROR_INFO_MAP = new HashMap<String, String>();
	
	static {
		ERROR_INFO_MAP.put("FAIL_BIZ_FEEDBACK_EXIST", "您已添加过反馈，不能重复反馈");
		ERROR_INFO_MAP.put("FAIL_BIZ_FEEDBACK_ADD_FAILED", "您已经分享过类似言论");
	}

	public static String getErrorInfo(String errorCode) {
		return ERROR_INFO_MAP.get(errorCode);
	}
}
