/*
 * Shows the privacy settings screen with two toggles, friend verification and friend
 * recommendation from contacts, plus a phone-search row that only shows a toast. Initial check
 * states come from the session user's verify flag and the stored recommendation preference.
 * Tapping a row flips its checkbox first and then persists the new value: verification goes
 * through MsgRemindManager with a save callback, while recommendation is written to SettingPrefs
 * and may start a contact sync or open a bind-phone dialog.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.mobileim.model.MySelf;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.BindPhoneDialogs;
import unnamed.MsgRemindManager;
import unnamed.SettingPrefs;
import unnamed.SessionManager;
import unnamed.ProfileSyncDialogListener;
import unnamed.SettingSaveCallback;
import unnamed.ContactSyncTask;

public class SettingPrivacyActivity extends BaseActivity implements
		View.OnClickListener {
	public CheckBox friendVerifyCheckBox;
	private CheckBox recommendFriendCheckBox;
	public Handler handler = new Handler();

	public MySelf userinfo;
	
	/**
	 * Time in milliseconds of the last accepted verification click; starting at 0 lets the first
	 * click through.
	 */
	private long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_privacy);
		init();
	}

	private void init() {
		setTitle(R.string.setting_privacy);
		setBackListener();
		// When there is no session user, the verification box keeps its layout default state.
		userinfo = SessionManager.getInstance().getUserInfo();
		((RelativeLayout) findViewById(R.id.setting_friend_verify_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_findme_withphone_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_recommend_friend_by_contact_layout))
				.setOnClickListener(this);

		friendVerifyCheckBox = (CheckBox) findViewById(R.id.setting_friend_verify_check);
		recommendFriendCheckBox = (CheckBox) findViewById(R.id.setting_recommend_friend_by_contact_check);
		if (userinfo != null) {
			// Only flag 0 leaves the box unchecked; 1 and any other value, for example 2, show it
			// checked.
			if (userinfo.getVerifyFlag() == 0) {
				friendVerifyCheckBox.setChecked(false);
			} else if (userinfo.getVerifyFlag() == 1) {
				friendVerifyCheckBox.setChecked(true);
			} else {
				friendVerifyCheckBox.setChecked(true);
			}
		}

		int recommendationFlag = SettingPrefs
				.getRecommendSetting(SettingPrivacyActivity.this);

		// Only stored value 1 means on; the 2 written when the user turns it off, or any other
		// value, shows unchecked.
		if (recommendationFlag == 1) {
			recommendFriendCheckBox.setChecked(true);
		} else {
			recommendFriendCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_friend_verify_layout:
			// ignore repeated clicks within one second
			if(System.currentTimeMillis() - lastTime < 1000){
				return;
			}
			lastTime = System.currentTimeMillis();
			// The box is flipped before saving, so the screen shows the new state at once; 0 is
			// sent for off and 1 for on.
			if (friendVerifyCheckBox.isChecked()) {
				TBS.Page.ctrlClicked("设置tab页", CT.Check, "不勾好友验证");
				friendVerifyCheckBox.setChecked(false);
				saveSetting(0);
			} else {
				TBS.Page.ctrlClicked("设置tab页", CT.Check, "勾好友验证");
				friendVerifyCheckBox.setChecked(true);
				saveSetting(1);
			}
			break;
		case R.id.setting_findme_withphone_layout:
			Toast.makeText(this, "通过手机号找到我", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_recommend_friend_by_contact_layout:
			if (recommendFriendCheckBox.isChecked()) {
				recommendFriendCheckBox.setChecked(false);
				// Off is stored as 2, which init reads as unchecked because only 1 counts as on.
				SettingPrefs.setRecommendSetting(SettingPrivacyActivity.this, 2);
				TBS.Page.ctrlClicked(CT.Button, "不勾推荐通讯录好友");

			} else {
				recommendFriendCheckBox.setChecked(true);
				// A synced profile with an empty phone opens the bind-phone dialog instead, and
				// here the preference is not set to 1 and no sync starts, although the box is
				// already checked.
				if (null != userinfo && userinfo.isProfileSynced()
						&& TextUtils.isEmpty(userinfo.getPhone())) {
					BindPhoneDialogs.createBindPhoneDialog(
							SettingPrivacyActivity.this,
							new ProfileSyncDialogListener(
									SettingPrivacyActivity.this), null).show();
				} else {
					// Any other case, including a null user, stores 1 and starts a contact sync
					// task.
					SettingPrefs.setRecommendSetting(SettingPrivacyActivity.this,
							1);
					new ContactSyncTask(SettingPrivacyActivity.this, userinfo,
							false).start();
				}
			}
			break;
		}
	}

	/**
	 * 设置好友验证
	 * 
	 * @param verifyValue
	 */
	private void saveSetting(int verifyValue) {
		MsgRemindManager.saveFriendVerify(this, userinfo, verifyValue,
				new SettingSaveCallback(this));
	}

}
