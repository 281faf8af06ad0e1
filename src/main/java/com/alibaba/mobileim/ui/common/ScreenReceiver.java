/*
 * A singleton that tracks whether the app is in the background and, when settingShowOnline is on,
 * keeps an online or offline notice in the status bar while the app is hidden or the screen is
 * off. Screen-off broadcasts and callOnUserLeaveHint mark the app as in the background and show
 * the notice. Unlocking the screen and callOnResume clear that state, cancel the notice and stop
 * OnlineCheckManager. init must run before these events can use the account; its login and network
 * listeners then feed OnlineCheckManager so the notice is refreshed after changes.
 */
package com.alibaba.mobileim.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;

import de.greenrobot.event.EventBus;

/**
 * 屏幕广播接收器，锁屏时不退出程序并在通知栏显示在线状态
 * */
public class ScreenReceiver extends BroadcastReceiver implements NetWorkState.INetWorkStateChangeListener,IWangXinAccount.IAccountListener{
	private OnlineCheckManager mOnlineCheck = new OnlineCheckManager();
	private NetWorkState mNetState;;
	private IWangXinAccount mAccount;
	private boolean inBackground;
	private static final String TAG = "ScreenReceiver";
	public static final String BACKGROUND_SWITCH_ACTION = "background_switch_action";//从后台切回前台时发送的广播
	private Context mContext;
	/**
	 * The context the receiver was registered on, so calling init again with the same context does
	 * not register it twice.
	 */
	private Context mRegisteredContext;

	/**
	 * Posted to EventBus with true when the user leaves the app.
	 */
	public static class BackgroundEvent{
		public BackgroundEvent(boolean isBackgound){
			this.isBackgound = isBackgound;
		}
		public boolean isBackgound;
	}

	private static ScreenReceiver instance = new ScreenReceiver();
	private ScreenReceiver(){}
	public static ScreenReceiver getInstance(){
		return instance;
	}

	public synchronized void init(Context context, IWangXinAccount account,NetWorkState netState){
		mAccount = account;
		if(mAccount != null) {
			mAccount.addListener(this);
		}
		mContext = context;
		mNetState = netState;
		// netState is required here, while the account may be null.
		mNetState.addNetWorkChangeListener(this);
		// screen broadcasts reach only receivers registered at run time
		if (mRegisteredContext != context) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(this, filter);
			mRegisteredContext = context;
		}
	}

	public void recycle(){
		if(mAccount != null) {
			mAccount.removeListener(this);
		}
		mAccount = null;
		if(mNetState != null) {
			mNetState.removeNetWorkChangeListener(this);
		}
		mOnlineCheck.cancel();
	}
	
	public synchronized boolean isInit(){
		return mAccount!=null;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		WxLog.d(TAG, "In Method:" + intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			if (PrefsTools.getBooleanPrefs(context, "settingShowOnline")) {// 是否显示在线
				showOnline(context);
				inBackground = true;
			}
		}else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
			// After unlock, the notice is cleared only if the app is in front and inBackground was
			// set earlier.
			if (PrefsTools.getBooleanPrefs(context, "settingShowOnline")
					&& Util.atApplication(context)) {
				if(inBackground) {
					// cancel notification
					PushNotificationHandler.getInstance().cancelNotification();
					inBackground = false;
					mOnlineCheck.cancel();
				}
			}
		}
	}
	
	private void showOnline(Context context){
		// Tells IMChannel not to exit the app while it is hidden, then shows state 1 (online) if
		// logged in with a network, or state 2 (offline) otherwise.
		IMChannel.setShouldExitApp(false);	
		if(mAccount != null && mAccount.getWXContext() != null){
			if (mAccount.getWXContext().isLoginSuccess() && !mNetState.isNetWorkNull()) {
				PushNotificationHandler.getInstance().showNotification(context, 1, mAccount.getShowName());
			}else{
				PushNotificationHandler.getInstance().showNotification(context, 2, mAccount.getShowName());
			}
			// start() lets later login and network events schedule checks.
			mOnlineCheck.start();
		}
		inBackground = true;
	}

	public void callOnUserLeaveHint(Context context){
		WxLog.d(TAG, "callOnUserLeaveHint");
		boolean atApp = Util.atApplication(context);
		// Leaving for another app marks the background state and posts BackgroundEvent even when
		// the setting is off.
		if(!atApp) {
			inBackground = true;
			EventBus.getDefault().post(new BackgroundEvent(true));
		}
		if (!atApp && PrefsTools.getBooleanPrefs(context, "settingShowOnline")) {// 是否显示在线			
			showOnline(context);
		}
	}

	public void callOnResume(Context context){
		WxLog.d(TAG, "callOnResume");
		// The H5 auto-login check runs only on resumes that happen while already in the
		// foreground.
		if(mAccount != null && mAccount.getH5AutoLoginMgr() != null && !inBackground && mAccount.getPackageUpdateMgr() != null){
			mAccount.getH5AutoLoginMgr().startCheckAutoLoginInvalid();
		}
		if (inBackground && PrefsTools.getBooleanPrefs(context, "settingShowOnline")) {
			// 是否显示在线
			if (!Util.isSreenLocked(context)) {
				// cancel notification
				PushNotificationHandler.getInstance().cancelNotification();
				mOnlineCheck.cancel();
			}
		}
		// Only a return from the background with the screen unlocked clears inBackground and sends
		// BACKGROUND_SWITCH_ACTION locally, so listeners outside Activities learn of it.
		if(inBackground && !Util.isSreenLocked(context)){//只有在后台切回前台的情况才修改inBackground，提供给非Activity使用。
			inBackground = false;
			Intent intent = new Intent();
			intent.setAction(BACKGROUND_SWITCH_ACTION);
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(
					intent);
		}
	}

	public boolean isInBackground(){
		return inBackground;
	}

	@Override
	public void onAccountListener(int event, Object obj){
		// Only event 0 triggers a check; other account events are ignored.
		if(event == 0){
			WxLog.d(TAG, "onAccountListener:"+event);
			if(mAccount != null){
				mOnlineCheck.loginStatusNotify(mContext, mAccount.getWXContext(), mNetState,mAccount.getShowName());
			}
		}
	}

	@Override
	public void onNetWorkChange(){
		WxLog.d(TAG, "onNetWorkChange:");
		if(mAccount != null){
			// Network changes schedule a check the same way, and nothing is posted unless start()
			// was called.
			mOnlineCheck.loginStatusNotify(mContext, mAccount.getWXContext(), mNetState,mAccount.getShowName());
		}
	}
}
