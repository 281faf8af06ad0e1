/*
 * Keeps a network warning in step with connectivity. It registers for network changes at
 * construction, and for IM connection events once registerListener is called. On each event it
 * rechecks the network state on its handler and tells the view to show or hide the warning. The
 * view is held weakly, so updates stop once it is collected, and recycle removes both listeners.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;

public class StateTitlePresenter implements IYWConnectionListener {

	private UserContext mUserContext;
	private WeakReference<IStateTitleView> mWeakRefView;
	/**
	 * Handler() binds to the Looper of the thread that builds the presenter, so that thread needs
	 * one, and every posted check runs there.
	 */
	private Handler handler= new Handler();
	private NetWorkState mNetState;
	public StateTitlePresenter(UserContext userContext,IStateTitleView view, Context context) {
		this.mUserContext = userContext;
		mWeakRefView = new WeakReference<IStateTitleView>(view);
		mNetState = YWChannel.getInstance().getNetWorkState();
        // Removing before adding keeps this listener registered at most once.
        mNetState.removeNetWorkChangeListener(mNetListener);
		mNetState.addNetWorkChangeListener(mNetListener);
	}
	
	public void loadInfo(){
		checkNetWorkState();
	}
	
    public void registerListener() {
    	mUserContext.getIMCore().addConnectionListener(this);
    }

    public void unregisterListener() {
    	mUserContext.getIMCore().removeConnectionListener(this);
    }

    private NetWorkState.INetWorkStateChangeListener mNetListener = new NetWorkState.INetWorkStateChangeListener(){

		@Override
		public void onNetWorkChange() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					checkNetWorkState();
				}
			});
		}
    	
    };
    
    private void checkNetWorkState(){
		IStateTitleView view = mWeakRefView.get();
		if(view != null ) {
			if (mNetState.isNetWorkNull()) { 
				view.showNetWarn();
			} else {
				view.hiderNetWarn();
			}
		}
    }
	@Override
	public void onDisconnect(int arg0, String arg1) {
		
	}

	@Override
	public void onReConnecting() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				loadInfo();
			}
		});
	}

	@Override
	public void onReConnected() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadInfo();
			}
		});
	}

	public void recycle() {
		unregisterListener();
		mNetState.removeNetWorkChangeListener(mNetListener);
	}
	
	
}
