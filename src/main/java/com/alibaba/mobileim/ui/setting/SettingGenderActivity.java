/*
 * Lets the signed-in account pick male, female or undisclosed and saves the choice to the account.
 * init loads the account's gender into the gender field and checks the matching button.
 * onCheckedChanged maps each later check to 1, 0 or -1 and, when that differs from the field,
 * calls updateGender, which sends it through the account and closes the screen once the save
 * succeeds.
 */
package com.alibaba.mobileim.ui.setting;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.menuitem.CoMenuRadioButton;
import com.taobao.qui.component.menuitem.CoMenuRadioGroup;

/**
 * 设置性别
 *
 */
public class SettingGenderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	private CoMenuRadioButton maleRadio;
	private CoMenuRadioButton femaleCheck;
	private CoMenuRadioButton secretCheck;
	private IWangXinAccount mAccount;
	/**
	 * Gender last loaded or sent: 1 male, 0 female, -1 undisclosed. It starts at -1 so that with
	 * no account it matches the secret button checked in init.
	 */
	private int gender = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is set up only when IMChannel.DEBUG is false.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("性别设置");
		}
		setContentView(R.layout.setting_gender);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		setTitle(R.string.setting_change_gender);
		setBackListener();
		
		mAccount = WangXinApi.getInstance().getAccount();
		CoMenuRadioGroup mRadioGroup = (CoMenuRadioGroup) findViewById(R.id.profile_gender_choose_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        maleRadio = (CoMenuRadioButton) findViewById(R.id.profile_gender_male);
        femaleCheck = (CoMenuRadioButton) findViewById(R.id.profile_gender_female);
        secretCheck = (CoMenuRadioButton) findViewById(R.id.profile_gender_secret);
        if (mAccount != null) {
			gender = mAccount.getGender();
			if (gender == 1) {
				mRadioGroup.check(R.id.profile_gender_male);

			} else if(gender == 0){
				femaleCheck.setChecked(true);
			} else {
				// Any stored value other than 1 or 0 is normalised to -1, so onCheckedChanged
				// treats it as undisclosed.
				gender = -1;
				secretCheck.setChecked(true);
			}
		} else {
			secretCheck.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group,@IdRes int checkedId) {
		// -1 stands for the secret button or any id not matched below.
		int checkedGender = -1;
		// With no network the new check stays on screen, but gender keeps its old value and
		// nothing is sent.
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null, this);
			return;
		}
		if (checkedId == R.id.profile_gender_male) {
				checkedGender = 1;
		} else if (checkedId == R.id.profile_gender_female) {
				checkedGender = 0;
		}
		// A check equal to the stored gender sends nothing. This covers the initial check made in
		// init, since gender already holds the account value, any value but 0 or 1 as -1.
		if (checkedGender != gender) {
			gender = checkedGender;
			updateGender();
		}
	}
	
	/**
	 * 修改所修改的性别
	 */
	private void updateGender() {
		// Without an account the new value lives only in the gender field.
		if (mAccount == null) {
			return;
		}
		mAccount.setGender(gender, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				// The screen closes only on success; on error it stays open with the new button
				// checked.
				finish();
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				if (!TextUtils.isEmpty(info)) {
					NotificationUtils.showToast(info, SettingGenderActivity.this);
				}
			}
		});
	}
}
