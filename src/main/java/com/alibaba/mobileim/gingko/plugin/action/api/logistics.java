/*
 * Opens LogisticsListActivity when the orderid parameter parses as a long. A non-numeric or
 * missing orderid makes the method return null instead of a failed result.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;

import java.util.Map;

public class logistics {

	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String orderId = params.get("orderid");
		// the order id must be numeric
		try{
			// Long.parseLong(null) also throws NumberFormatException, and the parsed value only
			// gates the call; it is not put on the intent.
			Long.parseLong(orderId);
		}catch(NumberFormatException e){
			return null;
		}
		Intent intent = new Intent(context, LogisticsListActivity.class);
		actionResult.setIntent(intent);
		actionResult.setSuccess(true);
		return actionResult;
	}
}
