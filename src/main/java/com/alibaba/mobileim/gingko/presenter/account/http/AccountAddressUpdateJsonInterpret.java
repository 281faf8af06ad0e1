/*
 * Stores a new province and city on the account once a profile update succeeds. The base class
 * calls setAccount, then saves the account and notifies the presenter callback and the account
 * listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountAddressUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private String mProvince;
	private String mCity;
	public AccountAddressUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners, String newProvince, String newCity) {
		super(account, presenterResult, accountListeners);
		mProvince = newProvince;
		mCity = newCity;
	}
	
	@Override
	protected void setAccount() {
		// A null account skips both setters, but the base class still reports success.
		if (mAccount != null) {
			mAccount.interSetProvince(mProvince);
			mAccount.interSetCity(mCity);
		}
	}

}
