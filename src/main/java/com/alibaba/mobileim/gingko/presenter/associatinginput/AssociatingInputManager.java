/*
 * Process-wide singleton that loads the per-shop cache for an account and starts associating-input
 * queries. Each asyncRequest builds and executes a new AsyncAssociatingInputQueryTask. A non-null
 * first result is posted on EventBus's default bus, errors are only logged, and progress is
 * ignored. It does not consult the cache's needRequest itself.
 */
package com.alibaba.mobileim.gingko.presenter.associatinginput;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.ui.chat.task.AsyncAssociatingInputQueryTask;

import de.greenrobot.event.EventBus;

public class AssociatingInputManager implements IAssociatingInputManager {

	private static final String TAG = "AssociatingInputManager";
	private static final AssociatingInputManager sInstance = new AssociatingInputManager();

	public static AssociatingInputManager getInstance() {
		return sInstance;
	}

	private AssociatingInputManager() {
	}

	@Override
	public void initCache(Account account) {
		AssociatingInputDataCache.getInstance().init(account);
	}

	@Override
	public void asyncRequest(String sellerNick, String keyword) {
		new AsyncAssociatingInputQueryTask(sellerNick, keyword, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Null or empty results post nothing.
				if (result != null && result.length > 0 && result[0] != null) {
					EventBus.getDefault().post(result[0]);
				}
			}

			@Override
			public void onError(int code, String info) {
				WxLog.d(TAG, "asyncRequest: " + code + " " + info);
			}

			@Override
			public void onProgress(int progress) {
			}
		}).execute();
	}
}
