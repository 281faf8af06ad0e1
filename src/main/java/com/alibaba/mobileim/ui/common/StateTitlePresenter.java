/*
 * Feeds the title view the display name of the shared WangXinApi account, which is captured when
 * the instance is created. When registered, it listens for account events and, for event codes 0
 * and 1, posts a reload to a Handler tied to the thread that built it. recycle unsubscribes and
 * drops the account, after which loadInfo does nothing.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

public class StateTitlePresenter implements IWangXinAccount.IAccountListener {
    private IStateTitleView view;
    private NetWorkState mNetState;
    /**
     * Captured once per instance. Every method checks for null, so a missing or recycled account
     * makes the calls no-ops.
     */
    private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();

	public StateTitlePresenter(IStateTitleView view, Context context) {
        this.view = view;
        mNetState = WangXinApi.getInstance().getNetWorkState();
    }

    public void loadInfo() {
        if(mAccount!=null){
        	view.setName(mAccount.getShowName());
        }
    }

    public void unregisterListener() {
        if(mAccount!=null){
        	mAccount.removeListener(this);
        }
    }

    public void registerListener() {
        if(mAccount!=null){
        	mAccount.addListener(this);
        }
    }

	private Handler handler = new Handler();


	@Override
	public void onAccountListener(int arg0, Object arg1) {
		// Only codes 0 and 1 trigger a refresh. The reload is posted, so setName runs on the
		// handler's thread instead of the caller's.
		if (arg0 == 0 || arg0 == 1) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					loadInfo();
				}
			});
		}
		
	}
	public void recycle(){
		unregisterListener();
		mAccount = null;;
	}
}
