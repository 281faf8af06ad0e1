/*
 * Forwards get and set of the cloud message state to the cloud message manager of the account
 * given to setCurrentAccount, which must be called first. Before then setCloudState does nothing,
 * while getCloudState calls the manager with no null check.
 */
package com.alibaba.mobileim.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

public class YWCloudManagerImpl implements YWCloudManager {
	private ICloudMessageManager mCloudMessageManager;
    private Account mWxAccount;

    public void setCurrentAccount(Account account){
    	this.mWxAccount = account;
		this.mCloudMessageManager = mWxAccount.getCloudMessageManager();
	}

	@Override
	public void setCloudState(boolean isOpen, IWxCallback callback) {
		if(mCloudMessageManager != null){
			mCloudMessageManager.setCloudState(isOpen, callback);
		}
	}

	@Override
	public void getCloudState(IWxCallback callback) {
		mCloudMessageManager.getCloudState(callback);
	}
	
	
}
