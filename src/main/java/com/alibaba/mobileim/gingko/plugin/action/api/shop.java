/*
 * Handles a shop subscription request. It copies the shop fields from the request map onto an
 * intent with action "update_shop_list", broadcasts that intent within the app process, and always
 * reports success.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.contact.WxContactsDirectoryFragment;

import java.util.Map;

public class shop {
	@WANGWANG
	@WANGX
	public ActionResult subscription(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		Intent i = new Intent();
		// A key missing from the map still adds this extra, with a null value.
		i.putExtra("sellerNick", data.get("sellerNick"));
		i.putExtra("shopId", data.get("shopId"));
		i.putExtra("shopTitle", data.get("shopTitle"));
		i.putExtra("sellerId", data.get("sellerId"));
		i.putExtra("shopLogo", data.get("shopLogo"));
		i.setAction("update_shop_list");
		// The flag is set before the broadcast is sent, so a receiver handling it already sees the
		// flag as true.
		WxContactsDirectoryFragment.SHOULD_REFRESH_SHOP_LIST = true;
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		result.setSuccess(true);
		return result;
	}
}
