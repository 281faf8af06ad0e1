/*
 * Handles the deprecated menuaction call. It gathers action, action_id, page and count into a
 * local map, adding botLongId after Base64-decoding it when present. It then returns success with
 * no intent or data attached.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.text.TextUtils;

import android.util.Base64;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class bot {

	@WANGWANG
	@WANGX
	@Deprecated
	public ActionResult menuaction(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String action = params.get("action");
		String action_id = params.get("action_id");
		String page = params.get("page");
		String count = params.get("count");
		String botb64longLoginId = params.get("botLongId");
		String botLongLoginId = "";
		if(!TextUtils.isEmpty(botb64longLoginId)){
			try {
				byte[] botb64longLoginIdBytes = botb64longLoginId.getBytes("utf-8");
				// Flag 0 is Base64.DEFAULT, and the decoded bytes become a String in the platform
				// default charset. Invalid Base64 throws IllegalArgumentException, which this
				// catch does not handle.
				byte[] botlongLoginIdBytes = Base64.decode(botb64longLoginIdBytes, 0);
				botLongLoginId = new String(botlongLoginIdBytes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Map<String, String> extraInfo = new HashMap<String, String>();
		extraInfo.put("action", action);
		extraInfo.put("action_id", action_id);
		extraInfo.put("page", page);
		extraInfo.put("count", count);
		// The decoded id is added only when decoding gave a non-empty string.
		if(!TextUtils.isEmpty(botLongLoginId)){
			extraInfo.put("botLongId", botLongLoginId);
		}
		actionResult.setSuccess(true);
		return actionResult;
	}
}
