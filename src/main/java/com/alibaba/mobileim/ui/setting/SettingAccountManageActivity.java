/*
 * Lets the user choose between online and invisible status with a radio group that mirrors the
 * current account's state. When there is no network, the choice is refused and the radios are
 * reset to the real state. Otherwise a changed state is stored on the account, sent through the
 * socket channel, and the radios are refreshed.
 */
package com.alibaba.mobileim.ui.setting;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.widget.RadioGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.menuitem.CoMenuRadioButton;
import com.taobao.qui.component.menuitem.CoMenuRadioGroup;

public class SettingAccountManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private IWangXinAccount mAccount;
	private CoMenuRadioButton mOnlineRadio;
	private CoMenuRadioButton mStealthRadio;
	private CoMenuRadioGroup coMenuRadioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_AccountStatus");
        }
		setContentView(R.layout.setting_account_manage);
		init();
	}
	
	private void init(){
		mAccount = WangXinApi.getInstance().getAccount();
		// With no current account the screen closes at once and no views are bound.
		if(mAccount == null){
			finish();
		}else{
			setTitle(R.string.setting_account_status);
			setBackListener();
			coMenuRadioGroup = (CoMenuRadioGroup) findViewById(R.id.online_status_choose_group);
			coMenuRadioGroup.setOnCheckedChangeListener(this);
			mOnlineRadio = (CoMenuRadioButton) findViewById(R.id.show_online_check);
			mStealthRadio = (CoMenuRadioButton) findViewById(R.id.show_stealth_check);
			showCurrentStatus();
		}
	}
	
	/**
	 * For any state other than online or invisible, such as offline, both radios are cleared.
	 */
	private void showCurrentStatus(){
		if(mAccount.getOnLineState() == WXType.WXOnlineState.online){
			coMenuRadioGroup.check(R.id.show_online_check);
		}else if(mAccount.getOnLineState() == WXType.WXOnlineState.stealth){
			coMenuRadioGroup.check(R.id.show_stealth_check);
		}else{
			mOnlineRadio.setChecked(false);
			mStealthRadio.setChecked(false);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
			NotificationUtils.showToast(getString(R.string.set_account_status_fail), this);
			// The listener is detached while the radios are reset, so the reset's own check does
			// not re-enter this method; it is attached again afterwards.
			coMenuRadioGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) null);
			showCurrentStatus();
			coMenuRadioGroup.setOnCheckedChangeListener(this);
			return;
		}
		// Any id other than the two radios, such as -1 after the group is cleared, maps to
		// offline.
		WXType.WXOnlineState state = WXType.WXOnlineState.offline;
		if(checkedId == R.id.show_online_check){
			state = WXType.WXOnlineState.online;
		}else if(checkedId == R.id.show_stealth_check){
			state = WXType.WXOnlineState.stealth;
		}
		// Only a real change is sent: the account state is updated first, then the request goes
		// out with a fixed 10, and the radios are re-synced to the stored state.
		if(state != mAccount.getOnLineState()){
			mAccount.setOnLineState(state);
			SocketChannel.getInstance().changeOnlineStatus(mAccount.getWXContext(), state, 10);
			showCurrentStatus();
		}
		
	}
}
