/*
 * Stores the friend-verification flag the caller requested on the account once the update
 * succeeds. The base class then saves the account and notifies the presenter callback and the
 * listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountVerifyUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private int mNewFlag;
	public AccountVerifyUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			int newFlag) {
		super(account, presenterResult, accountListeners);
		mNewFlag = newFlag;
	}
	
	@Override
	protected void setAccount() {
        if (mAccount != null) {
            // The flag is written as given, with no range check here.
            mAccount.interSetVerifyFlag(mNewFlag);
        }
	}

}
