/*
 * Applies the requested logistics alarm setting to the account once the update call succeeds.
 * setAccount is the hook the base class runs before saving the account and notifying the presenter
 * callback and the listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountLogisticsAlarmUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private int mLogisticsAlarm;
	public AccountLogisticsAlarmUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			int logisticsAlarm) {
		super(account, presenterResult, accountListeners);
		mLogisticsAlarm = logisticsAlarm;
	}
	
	@Override
	protected void setAccount() {
		// A null account leaves nothing set, yet success is still reported.
		if (mAccount != null) {
			mAccount.interSetLogisticsAlarm(mLogisticsAlarm);
		}
	}

}
