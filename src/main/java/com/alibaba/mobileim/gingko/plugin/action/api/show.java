/*
 * Handles a tab-show request by broadcasting "unread_tab_action" within the app, carrying the
 * request's tab id. For id "h5" it also adds the URL-decoded url, and the result always reports
 * success.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WXTAB;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class show {
	/**
	 * tab show传递参数url，的查询字段
	 */
	public static String TAB_UNREAD_QUERY_URL = "url";
	/**
	 * tab show传递参数id，的查询字段
	 */
	public static String TAB_UNREAD_QUERY_ID = "id";

	/**
	 * These are the known tab id values. Only TAB_UNREAD_ID_H5 is tested in this class, so "ls",
	 * "wenda" or any other id takes the plain branch.
	 */
	public static String TAB_UNREAD_ID_LS = "ls";
	public static String TAB_UNREAD_ID_WENDA = "wenda";
	public static String TAB_UNREAD_ID_H5 = "h5";

	@WXTAB
	public ActionResult defaultmethod(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		String id = data.get(TAB_UNREAD_QUERY_ID);
		String url = data.get(TAB_UNREAD_QUERY_URL);
		// TextUtils.equals accepts null, so a missing id falls to the else branch and is broadcast
		// as a null extra.
		if (TextUtils.equals(TAB_UNREAD_ID_H5, id)) {
			// 需要记录未读tab，及其url给h5
			Intent i = new Intent();
			i.setAction("unread_tab_action");
			i.putExtra("extra_unread_tab_id", id);
			try {
				// For example, url "a%2Fb%20c" becomes "a/b c". If the decode throws, the
				// broadcast still goes out, only without the url extra.
				i.putExtra("extra_unread_tab_url", URLDecoder.decode(url, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				WxLog.w("plugin.show", "defaultmethod", e);
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} else {
			Intent i = new Intent();
			i.setAction("unread_tab_action");
			i.putExtra("extra_unread_tab_id", id);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		}
		result.setSuccess(true);
		return result;
	}
}
