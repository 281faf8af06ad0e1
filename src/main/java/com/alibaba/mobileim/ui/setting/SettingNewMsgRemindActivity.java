/*
 * Runs the new-message reminder settings screen. One master switch governs sound, vibration,
 * Huawei push, receiving messages while the PC client is online, and the do-not-disturb window;
 * the other switches (voice-to-text, earpiece mode, roaming expressions) stand on their own.
 * onCreate binds the views, then init loads stored preferences into the switches and passes the
 * sound and vibration flags to the push layer. Each click writes the switch's new checked state to
 * preferences and forwards it to the push layer, the account, a plugin or a global flag. Turning
 * the master off copies the live sub-settings into "setting_last_*" keys before zeroing them, and
 * turning it back on restores from those keys.
 */
package com.alibaba.mobileim.ui.setting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.YWSDKGlobalConfigSample;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.setting.presenter.SettingNewMsgRemindTimePresenter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.tcms.XPushManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.menuitem.CoMenuNavView;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SettingNewMsgRemindActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_FROM_SETTING = "ActionFromSetting";
	public static final String ACTION_FROM_MSG = "ActionFromMsg";
	
	/**
	 * Set in init from WangXinApi; when it is null the activity finishes, and the later account
	 * calls all rely on it.
	 */
	private IWangXinAccount mAccount;
	
	private CoMenuSwitchView msgMasterSwitch,soundSwitch,vibrateSwitch,
							 msgRecPcOnlineSwitch,audio2TextSwitch,
				             earpieceModeSwitch,hwPushSwitch,roamExprssionSwitch;
	
	private CoMenuNavView msgNoDisturbNavView,tribeMsgRecNavView; 
	
	/**
	 * Created with the activity on the main thread, so runnables posted from account callbacks run
	 * where the views can be changed.
	 */
	private Handler handler = new Handler();
	/**
	 * Time of the last accepted PC-online click. Starting at 0 lets the first click through, since
	 * currentTimeMillis() minus 0 is far above 1000.
	 */
	private long lastTime = 0;
	/**
	 * Row group holding the sound and vibration switches; it fades out and in as the master switch
	 * changes.
	 */
	private RelativeLayout mSettingSoundAndVibrationLayout;
	/**
	 * Built in init; handleMasterBtnSwitch ignores clicks while either one runs, so two fades
	 * never overlap.
	 */
	private ObjectAnimator mHideAnimatorAlpha, mShowAnimatorAlpha;
	/**
	 * Fade length in milliseconds, shared by both animators.
	 */
	private int duration = 400;

	/**
	 * Applies the do-not-disturb window; its callbacks trigger a refresh of the window's label.
	 */
	private SettingNewMsgRemindTimePresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside debug builds, page tracking is turned on under "WangXin_News", the same page
		// name the click events below report to.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_News");
		}
		setContentView(R.layout.setting_newmsg_remind);
		// Must run before init, because init sets checked states on the views this call looks up.
		allFindViewById();
		init();
	}
	
    private final void init() {
    	mPresenter = new SettingNewMsgRemindTimePresenter(this);

    	setTitle(R.string.setting_newmsg_remind);
    	setBackListener();
		
    	// With no account, init returns at once, so the switch states and both animators are left
    	// unset.
    	mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {
			finish();
			return;
		}
		
		//新消息提醒
		boolean ctrlLNot = IMPrefsTools.getBooleanPrefs(this, "setting_master", true);
		msgMasterSwitch.setChecked(ctrlLNot);

		//声音开关
		boolean soundNot = IMPrefsTools.getBooleanPrefs(this, "setting_voice", true);
		// Sound shows its stored value only while the master is on; with the master off, ctrlLNot
		// && soundNot is always false.
		if(ctrlLNot){
			soundSwitch.setChecked(soundNot);
		}else{
			soundSwitch.setChecked(ctrlLNot && soundNot);
		}
		
		//语音消息自动转文字
		boolean audio2text_switch = IMPrefsTools.getBooleanPrefs(this, "setting_audio2text_switch", true);
		audio2TextSwitch.setChecked(audio2text_switch);

		
		//是否开启华为推送
		if (EMUICheckUtil.isEMUI()) {
			hwPushSwitch.setVisibility(View.VISIBLE);
			boolean hwpush_switch = PrefsTools.getBooleanPrefs(this, "settingHwPush", false);
			hwPushSwitch.setChecked(hwpush_switch);

			if (!hwpush_switch || !ctrlLNot) {
				PushManager.enableHWPush(false);
			}
		}else{
			hwPushSwitch.setVisibility(View.GONE);
		}
		
		// Sound is on at the push layer only when both flags are true. For example, master true
		// and sound false gives needSound(false).
		XPushManager.getInstance().needSound(soundNot && ctrlLNot);
		
		//震动开关
		boolean vibrateNot = IMPrefsTools.getBooleanPrefs(this, "settingVibration", true);
		// Same rule as sound: the stored vibration value shows only while the master is on, and
		// otherwise the switch is unchecked.
		if(ctrlLNot){
			vibrateSwitch.setChecked(vibrateNot && ctrlLNot);
		}else{
			vibrateSwitch.setChecked(ctrlLNot);
		}
		
		XPushManager.getInstance().needVibrate(vibrateNot && ctrlLNot);
		
		//听筒模式
		earpieceModeSwitch.setChecked(IMPrefsTools.getBooleanPrefs(this, "earpiece_mode"));
		//更新PC在线状态
		if (mAccount != null) {
			// This switch mirrors the account's current state, not a local preference.
			if (!mAccount.isReceiveMsgWhenPCWWOnline()) {
				msgRecPcOnlineSwitch.setChecked(false);
			}else{
				msgRecPcOnlineSwitch.setChecked(true);
			}
		}
		//默认条件来做入场动画
		if(ctrlLNot){
			mSettingSoundAndVibrationLayout.setVisibility(View.VISIBLE);
		}else{
			mSettingSoundAndVibrationLayout.setVisibility(View.GONE);
		}
		// Fades the sound/vibration group from opaque to clear. At the end it hides the group and
		// re-enables the master switch, which handleMasterBtnSwitch disabled.
		mHideAnimatorAlpha = ObjectAnimator.ofFloat(
				mSettingSoundAndVibrationLayout, "alpha",
				new float[] { 1.0F, 0.0F });
		mHideAnimatorAlpha.setDuration(duration);
		mHideAnimatorAlpha.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mSettingSoundAndVibrationLayout
						.setVisibility(View.GONE);
				msgMasterSwitch.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// Fades the group back in. It is made visible at the start so the fade can be seen, and
		// the master switch is re-enabled right away.
		mShowAnimatorAlpha = ObjectAnimator.ofFloat(
				mSettingSoundAndVibrationLayout, "alpha",
				new float[] { 0.0F, 1.0F });
		mShowAnimatorAlpha.setDuration(duration);
		mShowAnimatorAlpha.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mSettingSoundAndVibrationLayout
						.setVisibility(View.VISIBLE);
				msgMasterSwitch.setEnabled(true);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
    }

	/**
	 * Looks up each row and makes this activity its click listener, so every click goes through
	 * onClick and is sorted by view id.
	 */
	private void allFindViewById(){
		mSettingSoundAndVibrationLayout = (RelativeLayout) findViewById(R.id.setting_sound_and_vibration_layout);
		
		msgMasterSwitch = (CoMenuSwitchView)findViewById(R.id.setting_master_view);
		msgMasterSwitch.setOnClickListener(this);
		
		soundSwitch = (CoMenuSwitchView)findViewById(R.id.setting_sound_view);
		soundSwitch.setOnClickListener(this);
		
		vibrateSwitch = (CoMenuSwitchView)findViewById(R.id.setting_vibration_view);
		vibrateSwitch.setOnClickListener(this);
		
		msgRecPcOnlineSwitch = (CoMenuSwitchView)findViewById(R.id.setting_msg_receive_view);
		msgRecPcOnlineSwitch.setOnClickListener(this);
		
		msgNoDisturbNavView = (CoMenuNavView)findViewById(R.id.setting_no_disturb_view);
		msgNoDisturbNavView.setOnClickListener(this);
		
		hwPushSwitch = (CoMenuSwitchView)findViewById(R.id.setting_hwpush_view);
		hwPushSwitch.setOnClickListener(this);
		
		earpieceModeSwitch = (CoMenuSwitchView)findViewById(R.id.setting_earpiece_view);
		earpieceModeSwitch.setOnClickListener(this);
		
		audio2TextSwitch = (CoMenuSwitchView)findViewById(R.id.setting_audio2text_view);
		audio2TextSwitch.setOnClickListener(this);
		
		tribeMsgRecNavView = (CoMenuNavView)findViewById(R.id.setting_tribe_receive);
		tribeMsgRecNavView.setOnClickListener(this);
		
		roamExprssionSwitch = (CoMenuSwitchView)findViewById(R.id.setting_roam_exprssion);
		roamExprssionSwitch.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the label is current after returning from the do-not-disturb
		// time screen.
		refreshNoDisturbRelativeLayout();
		
		super.onResume();
	}
	
	/**
	 * Picks the label for the do-not-disturb row. If the window is closed or the formatted text is
	 * empty, it shows the "close" string. If any stored field is negative (the -1 default when
	 * never stored), it shows the text for 23:00–08:00. If start equals end, it shows the "enable"
	 * string. Otherwise it shows the formatted range, so 22:30 to 07:00 shows the presenter's text
	 * for that span.
	 */
	private void refreshNoDisturbRelativeLayout(){
		boolean isClose = PrefsTools.getBooleanPrefs(this, "setting_new_message_remind_close");
		int startHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_hour", -1);
		int startMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_minute", -1);
		int endHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_hour", -1);
		int endMinute = PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_minute", -1);
		
		String remindInfo = SettingNewMsgRemindTimePresenter.getRemindTimeText(this, startHour, startMinute, endHour, endMinute);
		
		msgNoDisturbNavView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(remindInfo) && !isClose) {
			if (startHour < 0 || startMinute < 0  || endMinute < 0 || endHour < 0) {
				remindInfo = SettingNewMsgRemindTimePresenter.getRemindTimeText(this, 23, 0, 8, 0);
				msgNoDisturbNavView.setRightText(remindInfo);
			} else {
				if (startHour == endHour && startMinute == endMinute) {
					msgNoDisturbNavView.setRightText(getResources().getString(R.string.setting_new_msg_remind_enable));
				} else {
					msgNoDisturbNavView.setRightText(remindInfo);
				}
			}
		} else {
			msgNoDisturbNavView.setRightText(getResources().getString(R.string.setting_new_msg_remind_close));
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch reads isChecked() as the state after the click, then persists and applies
		// it.
		int id = v.getId();
		if (id == R.id.setting_master_view) {
			handleMasterBtnSwitch();
		} else if (id == R.id.setting_sound_view) {
			// While the master is off, sound clicks are neither saved nor sent to the push layer.
			if(msgMasterSwitch.isChecked()){
				boolean checked = soundSwitch.isChecked();
				if(!checked){
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "VoiceClose");
				}else{
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "VoiceStart");
				}
				IMPrefsTools.setBooleanPrefs(this, "setting_voice", checked);
				PushManager.needSound(checked);
			}
		} else if (id == R.id.setting_vibration_view) {
			// Vibration follows the same master gate as sound: nothing is stored or sent while the
			// master is off.
			if(msgMasterSwitch.isChecked()){
				boolean checked = vibrateSwitch.isChecked();
				if(!checked){
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "VoiceShockClose");
				}else{
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "VoiceShock");
				}
				IMPrefsTools.setBooleanPrefs(this, "settingVibration", checked);
				PushManager.needVibrate(checked);
			}
		} else if (id == R.id.setting_no_disturb_view) {
			TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "VoiceShockDisturb");
			// The new label is picked up by onResume when the time screen closes.
			startActivity(new Intent(this,SettingNewMsgRemindTimeActivity.class));
		} else if (id == R.id.setting_audio2text_view) {
			boolean audio2textOpen = audio2TextSwitch.isChecked();
			if (audio2textOpen) {
				UTWrapper.controlClick("", "Voice_AppendWord_Open");
			}else {
				UTWrapper.controlClick("", "Voice_AppendWord_Close");
			}
			IMPrefsTools.setBooleanPrefs(this,"setting_audio2text_switch", audio2textOpen);
			// The static flag is updated as well, so the new state takes effect without reading
			// preferences again.
			YWSDKGlobalConfigSample.sEnableAudio2Text = audio2textOpen;
		} else if (id == R.id.setting_earpiece_view) {
			IMPrefsTools.setBooleanPrefs(this, "earpiece_mode", earpieceModeSwitch.isChecked());
			if(earpieceModeSwitch.isChecked()){
				TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "SoundStart");
			}else{
				TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "SoundClose");
			}
		} else if (id == R.id.setting_msg_receive_view) {
			// ignore clicks within one second of the previous one
			if(System.currentTimeMillis() - lastTime >= 1000){
				// Example: a click at 5000 ms after one accepted at 4500 ms gives 500 < 1000 and
				// is ignored; a click at 5600 ms passes and becomes the new lastTime.
				lastTime = System.currentTimeMillis();
				if (!msgRecPcOnlineSwitch.isChecked()) {
					TBS.Adv.ctrlClicked("设置tab", CT.Button,
							"不接收电脑在线消息");
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "PConlineAlertClose");
					// The switch has already flipped on click. On success it is set to the
					// requested value; on error it is set back to the account's value and a toast
					// is shown.
					saveSetting(false);
				} else {
					TBS.Adv.ctrlClicked("设置tab", CT.Button, "接收电脑在线消息");
					TBS.Adv.ctrlClicked("WangXin_News", CT.Button, "PConlineAlertStart");
					saveSetting(true);
				}
			}
		} else if (id == R.id.setting_tribe_receive) {
			// The group-receive screen needs the IM kit's user context; when no kit is found for
			// this user, nothing is opened.
			Intent intent = new Intent(SettingNewMsgRemindActivity.this,SettingTribeReceiveActivity.class);
			YWIMKit imKit = (YWIMKit) YWAPI.getIMKitInstance(mAccount.getUserId());
			if (imKit != null){
				intent.putExtra("user_context", imKit.getUserContext());
				startActivity(intent);
			}
		} else if (id == R.id.setting_hwpush_view) {
			//华为push开关
			boolean checked = hwPushSwitch.isChecked();
			// The switch is stored and applied here; the success or fail report only records which
			// way it was set.
			PrefsTools.setBooleanPrefs(this, "settingHwPush", checked);
			PushManager.enableHWPush(checked);
			if(checked){
				AppMonitorWrapper.alarmCommitSuccess("HW_PUSH", "PushEnable");
			}else{
				AppMonitorWrapper.alarmCommitFail("HW_PUSH", "PushEnable", "", "");
			}
		} else if (id == R.id.setting_roam_exprssion) {
			// Roaming is set on the plugin kit first. A server sync follows only when turning it
			// on and either the "aliwx_roam_in_wifi" preference is false or the device is on
			// Wi-Fi. For example, with the preference true and a mobile connection, no sync
			// happens.
			boolean checked = roamExprssionSwitch.isChecked();

			IXExpressionPkgPluginKitFactory expressionPluginKitFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
			// When no expression plugin factory is registered, the click changes nothing beyond
			// the switch itself.
			if(expressionPluginKitFactory!=null){
				IXExpressionPkgKit expressionPkgKit = expressionPluginKitFactory.createExpressionPkgKit();
				expressionPkgKit.setRoamOpen(mAccount.getLid(), checked);
				if (checked &&
						(!IMPrefsTools.getBooleanPrefs(this, "aliwx_roam_in_wifi", true) || NetworkUtil.isWifi(IMChannel.getApplication()))) {
					expressionPkgKit.syncServer(mAccount.getYWIMCore().getWxAccount(), null);
				}
			}
		}
	}
	
	/**
	 * Handles a master toggle. It is skipped while a fade runs, and the switch stays disabled
	 * until an animator listener enables it again. Turning off snapshots the sub-settings, zeroes
	 * sound, vibration, Huawei push, PC-online receipt and the do-not-disturb window, then fades
	 * the group out. Turning on restores the snapshot and fades the group in.
	 */
	private void handleMasterBtnSwitch() {
		if ((mHideAnimatorAlpha.isRunning()) || (mShowAnimatorAlpha.isRunning())) {
			return;
		}
		
		final boolean ctrlLToCtrl = msgMasterSwitch.isChecked();
		IMPrefsTools.setBooleanPrefs(this, "setting_master", ctrlLToCtrl);
		
		msgMasterSwitch.setEnabled(false);
		msgMasterSwitch.setChecked(ctrlLToCtrl);
		if(!ctrlLToCtrl){
			// "setting_notification" follows the master state in both branches.
			PrefsTools.setBooleanPrefs(this, "setting_notification", false);
			
			// Must run before the writes below, or the snapshot would record the values that were
			// just forced to false.
			rememberLastSettingStatus();
			
			IMPrefsTools.setBooleanPrefs(this, "setting_voice", false);
			soundSwitch.setChecked(false);
			PushManager.needSound(false);

			IMPrefsTools.setBooleanPrefs(this,"settingVibration", false);
			vibrateSwitch.setChecked(false);
			PushManager.needVibrate(false);
			
			if (EMUICheckUtil.isEMUI()) {
				hwPushSwitch.setChecked(false);
				PrefsTools.setBooleanPrefs(this, "settingHwPush", false);
				PushManager.enableHWPush(false);
			}
			
			// Turns off PC-online receipt at the account; the switch changes only once the account
			// callback reports back.
			saveSetting(false);
			
			closeSettingTime();
			
			mHideAnimatorAlpha.start();
		}else{
			PrefsTools.setBooleanPrefs(this, "setting_notification", true);
			resetLastSettingStatus();
			mShowAnimatorAlpha.start();
		}
	}
	
	/**
	 * Copies the live sound, vibration, do-not-disturb and (on EMUI) Huawei push values into their
	 * "setting_last_*" keys. Time fields that were never stored are copied as -1. PC-online
	 * receipt is taken from the account, not from a preference.
	 */
	private void rememberLastSettingStatus() {
		IMPrefsTools.setBooleanPrefs(this, "setting_last_voice",
				IMPrefsTools.getBooleanPrefs(this, "setting_voice"));
		
		IMPrefsTools.setBooleanPrefs(this, "setting_last_vibration",
				IMPrefsTools.getBooleanPrefs(this, "settingVibration"));
		
		IMPrefsTools.setBooleanPrefs(this, "setting_last_receive_msg_when_pcwwonline",
				mAccount.isReceiveMsgWhenPCWWOnline());
		
		PrefsTools.setBooleanPrefs(this, "setting_last_new_message_remind_close",
				PrefsTools.getBooleanPrefs(this, "setting_new_message_remind_close"));
		
		PrefsTools.setIntPrefs(this, "setting_last_new_message_start_hour",
				PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_hour", -1));
		
		PrefsTools.setIntPrefs(this, "setting_last_new_message_start_minute",
				PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_minute", -1));
		
		PrefsTools.setIntPrefs(this, "setting_last_new_message_end_hour",
				PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_hour", -1));
		
		PrefsTools.setIntPrefs(this, "setting_last_new_message_end_minute",
				PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_minute", -1));
		
		if (EMUICheckUtil.isEMUI()) {
			PrefsTools.setBooleanPrefs(this, "setting_last_hw_push",
					hwPushSwitch.isChecked());
		}
	}
	
	/**
	 * Restores every snapshot value to its live key, switch and push flag. It then sends PC-online
	 * receipt to the account and the do-not-disturb window to the presenter, both of which
	 * complete asynchronously.
	 */
	private void resetLastSettingStatus() {
		boolean voiceOpen = IMPrefsTools.getBooleanPrefs(this, "setting_last_voice");
		IMPrefsTools.setBooleanPrefs(this, "setting_voice", voiceOpen);
		
		boolean vibrationOpen = IMPrefsTools.getBooleanPrefs(this, "setting_last_vibration");
		IMPrefsTools.setBooleanPrefs(this, "settingVibration", vibrationOpen);
		
		boolean receiveMsgWhenPCWWOnline = IMPrefsTools.getBooleanPrefs(this, "setting_last_receive_msg_when_pcwwonline");
		boolean newMessageRemindClose = PrefsTools.getBooleanPrefs(this, "setting_last_new_message_remind_close");
		
		int startHour = PrefsTools.getIntPrefs(this, "setting_last_new_message_start_hour", -1);
		int startMinute = PrefsTools.getIntPrefs(this, "setting_last_new_message_start_minute", -1);
		int endHour = PrefsTools.getIntPrefs(this, "setting_last_new_message_end_hour", -1);
		int endMinute = PrefsTools.getIntPrefs(this, "setting_last_new_message_end_minute", -1);
		
		if (EMUICheckUtil.isEMUI()) {
			boolean hwPushOpen = PrefsTools.getBooleanPrefs(this, "setting_last_hw_push");
			PrefsTools.setBooleanPrefs(this, "settingHwPush", hwPushOpen);
			hwPushSwitch.setChecked(hwPushOpen);
			PushManager.enableHWPush(hwPushOpen);
		}
		
		soundSwitch.setChecked(voiceOpen);
		PushManager.needSound(voiceOpen);
		
		vibrateSwitch.setChecked(vibrationOpen);
		PushManager.needVibrate(vibrationOpen);
		saveSetting(receiveMsgWhenPCWWOnline);
		openSettingTime(newMessageRemindClose, startHour, startMinute, endHour ,endMinute);
	}
	
	/**
	 * Sends the restored window to the presenter. On success the label refreshes on the UI thread;
	 * on error nothing is refreshed, so the label keeps its old text.
	 */
	private void openSettingTime(boolean isClose , int startHour , int startMinute ,int endHour ,int endMinute) {
		mPresenter.setNewMsgRemindState(getApplicationContext(),
				isClose, startHour, startMinute, endHour, endMinute,
				new IWxCallback() {

					@Override
					public void onSuccess(Object... arg0) {
						SettingNewMsgRemindActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshNoDisturbRelativeLayout();
							}
						});
					}

					@Override
					public void onProgress(int arg0) {
						
					}

					@Override
					public void onError(int arg0, String arg1) {
						
					}
				});
	}
	
	/**
	 * Sends isClose false with a 0:00–0:00 window. When start equals end,
	 * refreshNoDisturbRelativeLayout shows the "enable" string instead of a range.
	 */
	private void closeSettingTime() {
		mPresenter.setNewMsgRemindState(getApplicationContext(),
				false, 0, 0, 0, 0,
				new IWxCallback() {

					@Override
					public void onSuccess(Object... arg0) {
						SettingNewMsgRemindActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshNoDisturbRelativeLayout();
							}
						});
						
					}

					@Override
					public void onProgress(int arg0) {
						
					}

					@Override
					public void onError(int arg0, String arg1) {
						
					}
				});
	}
	
	/**
	 * 记录电脑在线时是否收消息
	 * @param needRecMsg <code>true</code> 电脑在线时手机收消息
	 */
	private void saveSetting(final boolean needRecMsg) {
		// Also called from the master toggle and from the restore path, so the PC-online switch
		// follows those changes once the account answers. Results are posted through the handler
		// because the callback thread is not shown to be the UI thread.
		mAccount.setReceiveMsgWhenPCWWOnline(needRecMsg, new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (msgRecPcOnlineSwitch != null) {
								msgRecPcOnlineSwitch.setChecked(needRecMsg);
							}
						}
					});
				}
				
			}

			@Override
			public void onProgress(int arg0) {
				
			}

			@Override
			public void onError(int arg0, String arg1) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (msgRecPcOnlineSwitch != null) {
							// The account's value is read here, after the failure, so the switch
							// matches whatever state the account kept.
							msgRecPcOnlineSwitch.setChecked(mAccount.isReceiveMsgWhenPCWWOnline());
						}
						NotificationUtils.showToast(R.string.setting_net_failed, SettingNewMsgRemindActivity.this);		
					}
				});
			}
		});
	}
}
