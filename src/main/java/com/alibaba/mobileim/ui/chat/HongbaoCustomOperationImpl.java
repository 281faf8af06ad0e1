/*
 * Implements the red-packet payment hooks. alipay runs an Alipay PayTask and reports its result
 * status to an IWxCallback as success or error, and openUrl shows a URL in the in-app hybrid page
 * under a fixed help title.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.custom.HongbaoCustomOperation;
import com.alibaba.mobileim.ui.hongbao.PayResult;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alipay.sdk.app.PayTask;

public class HongbaoCustomOperationImpl implements HongbaoCustomOperation {
	@Override
	public void alipay(final String toPayCallback, Activity context, final IWxCallback callback) {
		PayTask alipay = new PayTask(context);
		// pay blocks until the payment flow returns a result string, so this method blocks too.
		String result = alipay.pay(toPayCallback, false);

		PayResult payResult = new PayResult(result);

		String resultStatus = payResult.getResultStatus();
		// Only the status "9000" counts as success; any other value, including null, goes to
		// onError with code -1 and the raw status.
		if (TextUtils.equals(resultStatus, "9000")) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			if (callback != null) {
				callback.onError(-1, resultStatus);
			}
		}
	}

	@Override
	public void openUrl(Activity context, String url) {
		Intent intent = new Intent(context, CustomHybridActivity.class);
		intent.putExtra("title", "帮助");
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}
}
