/*
 * Splits an action string at its first '?' into a scheme part and URL-decoded data, and returns a
 * small value object that flags whether the scheme is openapp. Empty input, a missing '?' or an
 * empty scheme gives null.
 */
package com.alibaba.tcms.notice;

import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;

import java.net.URLDecoder;

public class ActionParser {

	/**
	 * 解析Action链接，格式为 tcms://{schema}?{URL编码的数据}，例如：
	 * tcms://openapp?dddd
	 * schema 为 openapp 时表示交给应用处理，否则将数据作为链接打开。
	 * 无法解析时返回 null。
	 */
	public static ActionVO parser(String action) {
		if (TextUtils.isEmpty(action)) {
			return null;
		}
		int pos = action.indexOf("?");
		if (pos < 0) {
			return null;
		}

		ActionVO vo = new ActionVO();
		String data = action.substring(pos + 1);
		try {
			// If decoding fails, the raw text after '?' is kept as the data.
			data = URLDecoder.decode(data, "UTF-8");
		} catch (Exception e) {
			PushLog.e("ActionParser", e);
		}
		vo.actionData = data;
		String schema = action.substring(0, pos).replace("tcms://", "");
		if (TextUtils.isEmpty(schema)) {
			return null;
		}
		if (schema.equals("openapp")) {
			vo.app = true;
		} else {
			vo.app = false;
		}
		return vo;
	}

	public static class ActionVO {
		public boolean app;
		public String actionData;
	}

}
