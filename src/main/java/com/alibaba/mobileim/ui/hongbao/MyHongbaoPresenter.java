/*
 * A thin presenter: start does nothing and both queries pass their arguments unchanged to the
 * HongbaoManager singleton, whose results arrive through the supplied wxCallback.
 */
package com.alibaba.mobileim.ui.hongbao;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;

public class MyHongbaoPresenter implements MyHongbaoContract.Presenter {


	
	/**
	 * No setup is needed, so start is empty.
	 */
	@Override
	public void start() {

	}

	@Override
	public void queryMyReceivedHongbao(Account account, String longtitude, int page_size, IWxCallback wxCallback) {
		HongbaoManager.getInstance().queryReceivedHongbaos(account, longtitude, page_size, wxCallback);
	}

	@Override
	public void queryMySentHongbao(Account account, String longtitude, int page_size, IWxCallback wxCallback) {
		HongbaoManager.getInstance().querySentHongbaos(account, longtitude, page_size, wxCallback);
	}
}
