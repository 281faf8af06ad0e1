/*
 * Provides the template for callbacks that apply one locally held profile change after the server
 * accepts it. onSuccess calls the subclass's setAccount, saves the account and then notifies the
 * presenter callback and the listeners. Subclasses capture the new value in their constructor and
 * write it in setAccount, and the reply's content is never read, only its argument count.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

abstract public class AccountProfileUpdateJsonInterpret implements IWxCallback {
	protected WangXinAccount mAccount;
	private IWxCallback mPresenterResult;
	private Set<IAccountListener> mAccountListeners;
	public AccountProfileUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners) {
		mAccount = account;
		mPresenterResult = presenterResult;
		mAccountListeners = accountListeners;
	}
	
	/**
	 * Notifies the presenter callback first, then each listener with event 1.
	 */
	private void success() {
		if (mPresenterResult != null) {
			mPresenterResult.onSuccess();
		}
		
		if (mAccountListeners != null) {
			for (IAccountListener listener : mAccountListeners) {
				listener.onAccountListener(1, null);
			}
		}
	}
	
	@Override
	public void onSuccess(Object... args) {
		// Exactly one argument counts as success. Otherwise error 11 is reported and the account
		// is left untouched.
		if ( args != null && args.length == 1)
		{
			setAccount();
			if (mAccount != null) {
				mAccount.saveAccountInfo();
			}
			success();
		} else {
			onError(11, "");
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
	
	/**
	 * Runs before saveAccountInfo, so whatever it sets is persisted by that same save.
	 */
	abstract protected void setAccount();
}
