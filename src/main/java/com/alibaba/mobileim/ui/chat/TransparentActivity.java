/*
 * Shows a list dialog over the activity for the tribe id in the intent extra, then finishes on
 * either choice or on cancel. The first item unblocks the tribe; the second receives its messages
 * without alerts. Both calls go through the tribe manager with a callback that ignores the
 * outcome, so the activity closes without waiting for the result.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.DialogInterface;
import android.os.Bundle;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.ui.common.BaseActivity;

/**
 * Opened from the hint bar of a blocked tribe: asks, over the chat, whether the tribe's messages
 * should be received again, with or without an alert, and closes.
 */
public class TransparentActivity extends BaseActivity {

	private static final IWxCallback NO_RESULT = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
		}

		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, and like any non-positive id it closes the activity at once, as
		// does a missing account or tribe manager.
		final long tribeId = getIntent().getLongExtra("extraTribeId", 0);
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (tribeId <= 0 || account == null || account.getTribeManager() == null) {
			finish();
			return;
		}
		final ITribeManager tribeManager = account.getTribeManager();
		new WxAlertDialog.Builder(this)
				.setTitle("接收群消息")
				.setItems(new CharSequence[] {"接收并提醒", "接收不提醒"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							tribeManager.unblockTribe(tribeId, NO_RESULT);
						} else {
							tribeManager.receiveNotAlertTribeMsg(tribeId, NO_RESULT);
						}
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}
