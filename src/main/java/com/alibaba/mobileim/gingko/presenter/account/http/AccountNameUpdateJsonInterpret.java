/*
 * Applies a new user name to the account once a rename call succeeds. It then saves the account
 * and notifies the presenter callback and each account listener with event 1.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountNameUpdateJsonInterpret implements IWxCallback {
	protected WangXinAccount mAccount;
	private IWxCallback mPresenterResult;
	private Set<IAccountListener> mAccountListeners;
	private String mNewName;
	public AccountNameUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			String newName) {
		mAccount = account;
		mPresenterResult = presenterResult;
		mAccountListeners = accountListeners;
		mNewName = newName;
	}

	@Override
	public void onSuccess(Object... args) {
		// Unlike the profile-update base class, this never inspects the reply arguments, so any
		// success call, even one with no arguments, commits the name.
		if (mAccount != null) {
			mAccount.interSetUserName(mNewName);
			mAccount.saveAccountInfo();
		}

		// Notification happens even when the account is null, and the presenter hears of success
		// before the listeners do.
		if (mPresenterResult != null) {
			mPresenterResult.onSuccess();
		}
		
		if (mAccountListeners != null) {
			for (IAccountListener accountListener : mAccountListeners) {
				accountListener.onAccountListener(1, null);
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		if (mPresenterResult != null) {
			mPresenterResult.onError(errorCode, errorMessage);
		}
	}

	@Override
	public void onProgress(int currentProgress) {	
	}

}
