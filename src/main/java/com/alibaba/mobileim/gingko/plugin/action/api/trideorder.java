/*
 * Order actions driven by the request map: ship_remind asks the server for a delivery reminder and
 * toasts the outcome, detail opens the order detail screen, and list opens a seller's order list.
 * Ids are read under the lowercase keys "orderid" and "sellerid".
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.order.OrderDetailActivity;
import com.alibaba.mobileim.ui.order.OrderListActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.Map;

public class trideorder {

	@WANGWANG
	@WANGX
	public ActionResult ship_remind(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		String orderId = data.get("orderid");
		DeliveryNotify deliveryNotify = MtopServiceManager.getInstance().notifyDelivery(orderId, null);
		// The returned success flag picks the toast text, a local string resource on success or
		// the server's message otherwise. The same flag also becomes the result's success.
		if (deliveryNotify.success) {
			String value = IMChannel.getApplication().getResources().getString(R.string.notify_delivery_success);
			NotificationUtils.showToast(value, context);
			result.setSuccess(true);
		} else {
			NotificationUtils.showToast(deliveryNotify.message, context);
			result.setSuccess(false);
		}
		return result;
	}

	@WANGWANG
	@WANGX
	public ActionResult detail(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		// The id is parsed before use, so a missing or non-numeric id throws NumberFormatException
		// before any screen opens, and a valid "0012" is passed on as "12".
		long orderId = Long.parseLong(data.get("orderid"));
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("action_param_flag", "order_id_action");
		intent.putExtra("order_id", String.valueOf(orderId));
		context.startActivity(intent);
		result.setSuccess(true);
		return result;
	}

	@WANGWANG
	@WANGX
	public ActionResult list(Context context, Map<String, String> data) {
		ActionResult result = new ActionResult();
		long sellerId = Long.parseLong(data.get("sellerid"));
		Intent intent = new Intent(context, OrderListActivity.class);
		// The seller id is passed as a long extra, whereas detail passes its order id as a String.
		intent.putExtra("sellerId", sellerId);
		context.startActivity(intent);
		result.setSuccess(true);
		return result;
	}

}
