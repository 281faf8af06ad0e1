/*
 * Writes a new profile card background URL to the account after the update call succeeds. The base
 * class then saves the account and notifies the presenter callback and the account listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountProfileCardBgUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private String mProfileBgUrl;
	public AccountProfileCardBgUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			String profileBgUrl) {
		super(account, presenterResult, accountListeners);
		mProfileBgUrl = profileBgUrl;
	}
	
	@Override
	protected void setAccount() {
		// The URL is stored as given, including null, with no validation.
		if (mAccount != null) {
			mAccount.interSetProfileCardBg(mProfileBgUrl);
		}
	}

}
