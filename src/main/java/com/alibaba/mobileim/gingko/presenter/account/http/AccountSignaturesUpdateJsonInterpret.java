/*
 * Stores a new signature on the account after the update call succeeds. Blank input is normalized
 * to an empty string first, and the base class then saves the account and notifies the presenter
 * callback and the listeners.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountSignaturesUpdateJsonInterpret extends AccountProfileUpdateJsonInterpret {
	private String mNewSignatures;
	
	public AccountSignaturesUpdateJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			String newSignatures) {
		super(account, presenterResult, accountListeners);
		mNewSignatures = newSignatures;
	}
	
	@Override
	protected void setAccount() {
		if (mAccount != null) {
			// A null, empty or whitespace-only value such as "   " becomes "". Any other text is
			// stored untrimmed, so " hi " stays " hi ".
			if(TextUtils.isEmpty(mNewSignatures) || TextUtils.isEmpty(mNewSignatures.trim())){
				mNewSignatures = "";
			}
			mAccount.interSetSignatures(mNewSignatures);
		}
	}

}
