/*
 * Debounces login and network changes into a delayed status-bar notice of online or offline state.
 * While the manager is started, each loginStatusNotify call cancels the pending check and posts a
 * new DelayCheck on the main looper after 10 seconds. That check snapshots the status when it is
 * created and, when it runs, compares the snapshot with the current login and network state.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;

public class OnlineCheckManager{
	private DelayCheck delayCheck;
	private static final String TAG = "OnlineCheckManager";
	/**
	 * Delay in milliseconds, used both before the first check and between re-checks.
	 */
	private static final int delayMillis = 10000;//延迟检查时间
	/**
	 * Starts as true, so nothing is scheduled until start() is called; cancel() only sets this
	 * flag, which run() reads when the account is present.
	 */
	private boolean isCanceled = true;//是否取消
	private Handler mHandler = new Handler(Looper.getMainLooper());
	protected OnlineCheckManager(){
		
	}
	
	public void cancel(){
		isCanceled = true;
	}
	
	public void start(){
		isCanceled = false;
	}
	
	
	public void loginStatusNotify(Context context, EgoAccount wxContext, NetWorkState netWorkState, String userName){
		if(context != null && wxContext != null
				&& netWorkState != null && !TextUtils.isEmpty(userName) && !isCanceled){
			if(delayCheck != null){
				mHandler.removeCallbacks(delayCheck);
			}
			delayCheck = new DelayCheck(context, wxContext, netWorkState, userName);
			if(mHandler != null) {
				mHandler.postDelayed(delayCheck, delayMillis);
			}
		}
	}
	
	private class DelayCheck implements Runnable{
		private EgoAccount wxContext;
		private Context context;
		private NetWorkState mState;
		private String userName;
		private boolean status;
		public DelayCheck(Context context, EgoAccount wxContext, NetWorkState netWorkState, String userName){
			if(wxContext != null) {
				// The snapshot counts as online when login succeeded and a network is present.
				status = wxContext.isLoginSuccess() && !netWorkState.isNetWorkNull();
			}
			mState = netWorkState;
			this.userName = userName;
			this.context = context;
			this.wxContext = wxContext;
		}
		
		@Override
		public void run() {
			//运行时二次判断，context为null时不处理
			if(context == null){
				return;
			}
			if(wxContext!=null){
				if(!isCanceled){
					// When the current state agrees with the snapshot, the notice is shown (1 for
					// online, 2 for offline); when they differ, the check is posted again through
					// the delayCheck field to look once more after the delay.
					if(WXType.WXLoginState.success.equals(wxContext.getLoginState()) 
							&& ! mState.isNetWorkNull()){
						
							if(status){//直接显示在线信息
								//显示在线信息
								WxLog.d(TAG, "showNotification online");
								PushNotificationHandler.getInstance().showNotification(context, 1, userName);
							}else{
								if(mHandler != null){
									mHandler.postDelayed(delayCheck, delayMillis);//延迟后再判断状态
								}				
							}
					}else{
						if(!status){//直接显示离线信息
							//显示离线信息
							WxLog.d(TAG, "showNotification offline");
							PushNotificationHandler.getInstance().showNotification(context, 2, userName);
						}else{
							if(mHandler != null){
								mHandler.postDelayed(delayCheck, delayMillis);
							}
						}
					}
				}
			}else{//self null时 为离线状态
				if(IMChannel.DEBUG) {
					WxLog.d(TAG, "self null showNotification offline");
				}
				//显示离线信息
				PushNotificationHandler.getInstance().showNotification(context, 2, userName);
			}
		}
		
	}

}
