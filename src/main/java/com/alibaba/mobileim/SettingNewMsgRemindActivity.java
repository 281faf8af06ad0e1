/*
 * Shows and toggles new-message settings. Sound, vibration, do-not-disturb and earpiece mode are
 * local flags kept in SettingPrefs, while message receiving is an account flag sent through
 * MsgRemindManager. A local toggle writes the flipped value to SettingPrefs and then to its
 * checkbox. The receive toggle flips its checkbox at once and calls updateMsgRemind with a
 * MsgRemindCallback. revertAliwwMsgCheck posts a RevertCheckRunnable to the handler created with
 * the activity, and onPause saves the session user's account.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.mobileim.model.MySelf;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.MsgRemindCallback;
import unnamed.MsgRemindManager;
import unnamed.RevertCheckRunnable;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

public class SettingNewMsgRemindActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The two actions only choose which page and click names are reported to TBS; the settings
	 * themselves behave the same either way.
	 */
	public static final String ActionfromSetting = "ActionFromSetting";// 从设置菜单进入
	public static final String ActionfromMsg = "ActionFromMsg";// 从消息列表进入
	private CheckBox soundCheckBox;
	private CheckBox vibrationCheckBox;
	private CheckBox noDisturbCheckBox;
	private CheckBox earpieceModeCheckBox;
	public CheckBox msgRecCheckBox;
	public MySelf userinfo;
	private Handler handler = new Handler();
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// action is read only outside debug mode. In debug builds it stays null, so onClick
		// records no TBS clicks.
		if (!AppConfig.debug) {
			action = getIntent().getAction();
			setNeedTBS(true);// 打开TBS统计
			if (action != null && action.equals(ActionfromSetting)) {
				createPage("设置里的旺旺消息");
			} else if (action != null && action.equals(ActionfromMsg)) {
				createPage("旺旺消息设置");
			}
		}
		setContentView(R.layout.setting_newmsg_remind);
		init();
	}

	private final void init() {
		setTitle(R.string.setting_newmsg_remind);
		setBackListener();
		userinfo = SessionManager.getInstance().getMySelf();
		findViewById(R.id.setting_sound_layout).setOnClickListener(this);
		findViewById(R.id.setting_vibration_layout).setOnClickListener(this);
		findViewById(R.id.setting_nodisturb_layout).setOnClickListener(this);
		findViewById(R.id.setting_earpiece_layout).setOnClickListener(this);
		findViewById(R.id.setting_msg_receive_layout).setOnClickListener(this);
		findViewById(R.id.setting_tribe_receive).setOnClickListener(this);

		soundCheckBox = (CheckBox) findViewById(R.id.setting_sound_check);
		soundCheckBox.setChecked(SettingPrefs.isSound(this));

		vibrationCheckBox = (CheckBox) findViewById(R.id.setting_vibration_check);
		vibrationCheckBox.setChecked(SettingPrefs.isVibration(this));

		noDisturbCheckBox = (CheckBox) findViewById(R.id.setting_nodisturb_check);
		noDisturbCheckBox.setChecked(SettingPrefs.isNoDisturb(this));
		
		earpieceModeCheckBox = (CheckBox) findViewById(R.id.setting_earpiece_check);
		earpieceModeCheckBox.setChecked(SettingPrefs.isEarpieceMode(this));

		msgRecCheckBox = (CheckBox) findViewById(R.id.setting_msg_receive_check);

		// A wwMsgFlag of 1 means receiving is off, and any other value shows it on. With no
		// session user the box keeps its state from the layout.
		if (userinfo != null) {
			int wwMsgFlag = userinfo.getWwMsgFlag();
			if (wwMsgFlag == 1) {
				msgRecCheckBox.setChecked(false);
			} else {
				msgRecCheckBox.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each local toggle flips from the checkbox's current state and saves before updating the
		// view, so the stored flag matches what is shown.
		boolean checked;
		switch (v.getId()) {
		case R.id.setting_sound_layout:
			checked = soundCheckBox.isChecked();
			SettingPrefs.setSound(this, !checked);
			soundCheckBox.setChecked(!checked);
			break;
		case R.id.setting_vibration_layout:
			checked = vibrationCheckBox.isChecked();
			SettingPrefs.setVibration(this, !checked);
			vibrationCheckBox.setChecked(!checked);
			break;
		case R.id.setting_nodisturb_layout:
			checked = noDisturbCheckBox.isChecked();
			SettingPrefs.setNoDisturb(this, !checked);
			noDisturbCheckBox.setChecked(!checked);
			break;
		case R.id.setting_earpiece_layout:
			checked = earpieceModeCheckBox.isChecked();
			SettingPrefs.setEarpieceMode(this, !checked);
			earpieceModeCheckBox.setChecked(!checked);
			break;	
		case R.id.setting_msg_receive_layout:
			// Taps within 1000 ms of the last accepted one are ignored, so fast repeated taps
			// cannot send several updates in a row.
			if (System.currentTimeMillis() - lastTime < 1000) {
				return;
			}
			lastTime = System.currentTimeMillis();
			if (msgRecCheckBox.isChecked()) {
				if (action != null && action.equals(ActionfromSetting)) {
					TBS.Page.ctrlClicked("设置里的旺旺消息",
							CT.Button,
							"不勾选2");
				} else if (action != null && action.equals(ActionfromMsg)) {
					TBS.Page.ctrlClicked("旺旺消息设置",
							CT.Button,
							"不勾选1");
				}
				// The checkbox changes before any reply arrives. Flag 1 turns receiving off and 0
				// turns it on, matching how init reads wwMsgFlag.
				msgRecCheckBox.setChecked(false);
				saveSetting(1);// 不勾选
			} else {
				if (action != null && action.equals(ActionfromSetting)) {
					TBS.Page.ctrlClicked("设置里的旺旺消息",
							CT.Button,
							"勾选2");
				} else if (action != null && action.equals(ActionfromMsg)) {
					TBS.Page
							.ctrlClicked("旺旺消息设置",
									CT.Button,
									"勾选1");
				}
				msgRecCheckBox.setChecked(true);
				saveSetting(0);// 勾选
			}
			
			break;
		case R.id.setting_tribe_receive:
			Intent intent = new Intent(SettingNewMsgRemindActivity.this, SettingTribeReceiveActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Time of the last accepted receive toggle; starting at 0 lets the first tap through.
	 */
	private long lastTime = 0;

	private void saveSetting(int flag) {
		MsgRemindManager.updateMsgRemind(this, userinfo, flag,
				new MsgRemindCallback(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the session user on every pause, whichever settings were touched.
		AccountManager.saveAccount(this, userinfo);
	}

	/**
	 * Posting through handler runs RevertCheckRunnable on the thread that created the activity,
	 * where the checkbox views can be changed.
	 */
	public final void revertAliwwMsgCheck() {
		if (handler != null) {
			handler.post(new RevertCheckRunnable(this));
		}
	}
}
