package com.alibaba.mobileim.ui.pub.presenter;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.model.contact.PubContact;

/**
 * Fetches the information of a public account for its screen.
 */
public class PublicPlatformAccountInfoPresenter {

	private final Context mContext;
	private final PubAccountInfoCallback mCallback;

	public PublicPlatformAccountInfoPresenter(Context context, PubAccountInfoCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Asks the server for the account named nick; the screen hears of it through refreshInfo.
	 */
	public void getInfoByNick(String nick) {
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account == null || account.getPubAccountManager() == null) {
			return;
		}
		account.getPubAccountManager().getInfoByNick(nick, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (result != null && result.length > 0 && result[0] instanceof PubContact) {
					mCallback.refreshInfo((PubContact) result[0]);
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
			}
		});
	}
}
