/*
 * Holds two web-bridge actions that answer the JavaScript caller with success at once and return a
 * successful result carrying an empty intent. Each one stores the callback in the shared static
 * field, answers it, and then clears the field.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import java.util.Map;

public class shopCircle {
	/**
	 * 暂存JS传来的result对象，供pickItem、selfCenter方法使用
	 */
	private static WVCallBackContext mResult;

	@WANGWANG
	@WANGX
	public ActionResult pickItem(Context context, Map<String, String> data, Object obj) {

		// obj must be a WVCallBackContext; any other type throws ClassCastException before
		// anything is answered.
		mResult = (WVCallBackContext) obj;
		ActionResult result = new ActionResult();
		String subjectId = data.get("subjectId");
		String topicId = data.get("topicId");
		String sellerId = data.get("sellerId");

		Intent intent = new Intent();
		result.setIntent(intent);
		result.setSuccess(true);
		WVResult wvresult = new WVResult();
		wvresult.setSuccess();
		mResult.success(wvresult);
		// Clearing the static field drops the callback reference after its single answer.
		mResult = null;

		return result;
	}

	@WANGWANG
	@WANGX
	public ActionResult selfCenter(Context context, Map<String, String> data, Object obj) {
		ActionResult result = new ActionResult();

		mResult = (WVCallBackContext) obj;
		Intent intent = new Intent();
		result.setIntent(intent);
		result.setSuccess(true);

		WVResult wvresult = new WVResult();
		wvresult.setSuccess();
		mResult.success(wvresult);
		mResult = null;

		return result;
	}
}
