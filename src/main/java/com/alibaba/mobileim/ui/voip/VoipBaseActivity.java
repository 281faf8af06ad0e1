/*
 * Base for the VoIP call screens: on create it reads the system screen brightness, while started
 * it listens to the proximity sensor to dim the screen and lock the controls when the phone is
 * near, and on pause or resume it shows or cancels an ongoing notification that leads back to the
 * call. Subclasses must call initBase and set mHangupBtn and mVoipCell before the sensor or
 * notification paths run, because those paths use the fields directly.
 */
package com.alibaba.mobileim.ui.voip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.voip.util.VoipUtil;
import com.alibaba.mobileim.ui.voip.view.UserinfoView;
import com.alibaba.mobileim.ui.voip.view.VoipUseView;

/**
 * VOIP 界面 Activity 基类
 *
 */
public class VoipBaseActivity extends BaseActivity{
	private static final String TAG = VoipBaseActivity.class.getSimpleName();
	/** 主线程 Handler **/
	protected Handler mHandler = new Handler();
	/** 中部 Layout 包含 联系人的 信息 **/
	protected UserinfoView mUserLayout;
	/** 拨打使用 控件 **/
	protected VoipUseView mUseView;
	/** 挂断 按钮 **/
	protected ViewGroup mHangupBtn;
	/** 当前启动 Activity 的参数 **/
	protected VoipCell mVoipCell;
	/** 默认 系统 屏幕亮度 **/
	protected float mBrightnessValue = 0;
	/** 是否已经是建立联系状态 **/
	protected boolean mIsEstablished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The setting is an integer from 0 to 255, scaled here to the 0–1 window range; for
			// example 128 becomes about 0.50. If the setting is missing, the value stays 0.
			mBrightnessValue = Settings.System.getInt(WangXinApi.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
		} catch (SettingNotFoundException e) {
			WxLog.w(TAG, e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//隐藏返回到 VOIP 界面的 Notification
		cacelNotification();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// The notification is shown only while VoipManager still holds a call cell, so leaving the
		// screen after the call was cleared posts nothing.
		if(VoipManager.getInstance().getVoipcell() != null){
			// 显示返回到 VOIP 界面的 Notification 
			showNotification();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 设置 挂断按钮 以及 拨打使用控件 是否可用
	 * 
	 * @param b
	 */
	protected void buttonEnable(boolean b) {
		// The hangup button is changed only while visible, but the use view is always switched.
		if (!b) {
			if (mHangupBtn.getVisibility() == View.VISIBLE) {
				mHangupBtn.setEnabled(false);
			}

			mUseView.voipUnable();
		} else {
			if (mHangupBtn.getVisibility() == View.VISIBLE) {
				mHangupBtn.setEnabled(true);
			}
			mUseView.voipEnable();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 在 Start 时 处理 监听的 逻辑
		VoipSensors.getInstance().listening(new VoipSensors.IVoipSensors() {
			@Override
			public void onProximit(boolean isNear) {
				//靠近手机 按钮 不可用 且屏幕变暗
				if (isNear) {
					// When near, the screen drops to 0.01 brightness and buttonEnable turns the
					// controls off.
					VoipUtil.setScreenBrightness(VoipBaseActivity.this, 0.01f);
					buttonEnable(false);
				} else {
					// 离开 时 恢复 亮度 以及 按钮
					VoipUtil.setScreenBrightness(VoipBaseActivity.this, mBrightnessValue);
					//接听时 可用 
					if(mIsEstablished){
						mUseView.setSilentEnable(true);
					}else{
						mUseView.setSilentEnable(false);
					}
					
					mUseView.setSpeakerEnable(true);
					mUseView.setBackEnable(true);
					mHangupBtn.setEnabled(true);
				}
			}

		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 在 结束 时 处理 解除监听 的 逻辑
		VoipSensors.getInstance().unListening();
	}
	
	protected void initBase(){
		// Must run after setContentView and before any code that uses mUserLayout or mUseView.
		mUserLayout = (UserinfoView) findViewById(R.id.voip_user_layout);
		mUseView = (VoipUseView)findViewById(R.id.voip_use);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void voipBaseFinish(){
		mUseView.setVisibility(View.GONE);
		mUserLayout.finishVoip();
	}
	
	/**
	 * 显示返回到 VOIP 界面的 Notification
	 */
	protected void showNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		Notification notification = new Notification(R.drawable.voip_notification_icon,  
	        mVoipCell.getUserName(), System.currentTimeMillis()); 
		// 通话中的 Notification 不能被清除
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		// The action depends on whether the cell is an outgoing call, so the notification reopens
		// the matching screen with the cell attached as "call_info".
		String action = mVoipCell.isCall()?"com.alibaba.mobileim.action.INCALL":"com.alibaba.mobileim.action.INACCEPT";
		
		Intent notificationIntent = new Intent(action);
		notificationIntent.putExtra("call_info", mVoipCell);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP reuses the screen if it is already on top, and FLAG_UPDATE_CURRENT makes an
		// existing pending intent carry the latest cell.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(this, mVoipCell.getUserName(), getString(R.string.voip_notification), contentIntent);  
		// The string resource id doubles as the notification id, and cacelNotification cancels
		// that same id, so the two must stay in step.
		notificationManager.notify(R.string.voip_notification, notification);
	}
	/**
	 * 隐藏 Notification
	 */
	protected void cacelNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(R.string.voip_notification);
	}
}
