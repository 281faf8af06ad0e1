/*
 * Lets the account choose between alerts for all logistics updates and alerts for key updates
 * only, shown as two mutually exclusive check boxes. init loads the account and fills the boxes
 * from its stored value, and a broadcast with the settings-update action refills them while the
 * screen is alive. A tap on either row flips both boxes at once, saves the new mode through
 * saveSetting and logs it with tbs. If the save fails, both boxes are toggled back.
 */
package com.alibaba.mobileim.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SettingLogisticAlarmActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckBox allAlarmCheckBox;
	private CheckBox keyAlarmCheckBox;
	/**
	 * Time in ms of the last row tap accepted by interupt; 0 lets the first tap through.
	 */
	private long lastTime = 0;
	
	private IWangXinAccount mAccount;
	/**
	 * Created with the activity, so the failure handling in saveSetting is posted to the looper of
	 * the thread that built the activity.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_logistics_alarm);
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("物流提醒设置");
		}
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alibaba.mobileim.updateSettings");
		// Registered on every onCreate, even when init finishes for want of an account, which
		// matches the unconditional unregister in onDestroy.
		registerReceiver(settingsReceiver, filter);
	}
	
	private void init() {
		setTitle(R.string.setting_logistics_alarm);
		setBackListener();
		mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {
			finish();
		} else {
			((RelativeLayout)findViewById(R.id.all_alarm_layout)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.key_alarm_layout)).setOnClickListener(this);
			allAlarmCheckBox = (CheckBox) findViewById(R.id.all_alarm_check);
			keyAlarmCheckBox = (CheckBox) findViewById(R.id.key_alarm_check);
			initCheckbox();
		}
	}
	
	private void initCheckbox () {
		// 1 means key alerts only and 0 means all alerts; any other value leaves both boxes as
		// they are.
		int alarmSettings = mAccount.getLogisticsAlarm();
		if (alarmSettings == 1) {
			allAlarmCheckBox.setChecked(false);
			keyAlarmCheckBox.setChecked(true);
		} else if (alarmSettings == 0) {
			allAlarmCheckBox.setChecked(true);
			keyAlarmCheckBox.setChecked(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(settingsReceiver);
		super.onDestroy();
	}

	private void tbs() {
		// Runs after onClick has flipped the boxes, so it logs the newly chosen mode.
		if (allAlarmCheckBox.isChecked()) {
			TBS.Adv.ctrlClicked(
					"物流提醒设置页", CT.Check,
					"提醒全部物流");
		} else {
			TBS.Adv.ctrlClicked(
					"物流提醒设置页", CT.Check,
					"提醒关键物流");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_alarm_layout:
			if (interupt()) {
				break;
			}
			// The row toggles between the two modes. saveSetting gets true whenever the key box
			// ends up checked; for example, a tap here while all is checked sends true. The boxes
			// flip at once, before any reply.
			if (allAlarmCheckBox.isChecked()) {
				saveSetting(true);
				allAlarmCheckBox.setChecked(false);
				keyAlarmCheckBox.setChecked(true);
			} else {
				saveSetting(false);
				allAlarmCheckBox.setChecked(true);
				keyAlarmCheckBox.setChecked(false);
			}
			tbs();
			break;
		case R.id.key_alarm_layout:
			if (interupt()) {
				break;
			}
			if (keyAlarmCheckBox.isChecked()) {
				saveSetting(false);
				allAlarmCheckBox.setChecked(true);
				keyAlarmCheckBox.setChecked(false);
			} else {
				saveSetting(true);
				allAlarmCheckBox.setChecked(false);
				keyAlarmCheckBox.setChecked(true);
			}
			tbs();
			break;
		}
		
	}
	
	private BroadcastReceiver settingsReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refills only while an account is loaded, since initCheckbox reads it without a null
			// check.
			if (mAccount != null) {
				initCheckbox();
			}
			
		}
		
	};
	
	/**
	 * True when this click comes within 1000 ms of the last one let through, which is then
	 * ignored; otherwise the click is let through and its time kept.
	 */
	public boolean interupt () {
		if (System.currentTimeMillis() - lastTime < 1000) {
			return true;
		}else {
			lastTime = System.currentTimeMillis();
			return false;
		}
	}
	
	private void saveSetting(boolean isAll){
		mAccount.setLogisticsAlarm(isAll,new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				NotificationUtils.showToast(R.string.set_success, SettingLogisticAlarmActivity.this);
			}
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				// Undoes the flip made in onClick by toggling both boxes on the handler's thread.
				// It then reports either that the network is missing or that the save itself
				// failed.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(allAlarmCheckBox != null)
							allAlarmCheckBox.toggle();
						if(keyAlarmCheckBox != null)
							keyAlarmCheckBox.toggle();
						
						if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
							NotificationUtils.showToast(R.string.net_null,SettingLogisticAlarmActivity.this);
						}else{
							NotificationUtils.showToast(R.string.setting_logistics_failed,SettingLogisticAlarmActivity.this);
						}
					}
				});
			}
		});
	}
}
