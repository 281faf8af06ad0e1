/*
 * Stores the requested gender on the account after a successful profile update. The base class
 * invokes setAccount, then saves the account and notifies the presenter callback and the account
 * listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountGenderUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private int mNewGender;
	public AccountGenderUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			int newGender) {
		super(account, presenterResult, accountListeners);
		mNewGender = newGender;
	}
	
	@Override
	protected void setAccount() {
		if (mAccount != null) {
			// The value is passed through unchanged, with no range check here.
			mAccount.interSetGender(mNewGender);
		}
	}

}
