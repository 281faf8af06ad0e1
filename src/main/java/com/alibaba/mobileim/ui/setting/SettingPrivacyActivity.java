/*
 * Runs a settings screen with three privacy switches: whether others need verification to add this
 * account as a contact, uploading phone contacts for friend recommendations (its switch is
 * hidden), and cloud message roaming. onCreate loads the layout, init fills the switches from the
 * account and local preferences, and then the roaming state is fetched from the server. Each click
 * changes the switch and sends the new value through the account, contact manager or cloud
 * manager. Server callbacks post their UI work through mHandler to the main thread. The roaming
 * value is cached in preferences under a per-user key, which getCloudState reads.
 */
package com.alibaba.mobileim.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SettingPrivacyActivity extends BaseActivity implements View.OnClickListener {

	private IWangXinAccount mAccount;
	private CoMenuSwitchView friendVerifySwitch;
	private CoMenuSwitchView recommendFriendSwitch;
	private IContactManager mContactManager;
	private CoMenuSwitchView cloudStateSwitch;
    /**
     * Time of the last accepted verify-switch click, used for the one-second guard in onClick;
     * starting at 0 lets the first click through.
     */
    private long lastTime = 0;
    /**
     * Bound to the main looper so callbacks from the IM layer can update views from any thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacy);
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("WangXin_SetupPrivacy");
		}
		init();
		// cloudStateSwitch is assigned only when init runs to its end, so null here means finish()
		// was already called.
		if (cloudStateSwitch != null)
			syncCloudStateFromServer();
    }

	private void init() {		
		setTitle(R.string.setting_privacy);
		setBackListener();
		mAccount  = WangXinApi.getInstance().getAccount();
		// Without an account or its internal config the screen closes here, before any view is
		// looked up or any listener is attached, and onCreate then skips the server sync.
		if(mAccount == null || mAccount.getIMInternalConfig() == null){
			finish();
			return;
		}
		mContactManager = mAccount.getContactManager();
		friendVerifySwitch = (CoMenuSwitchView)findViewById(R.id.setting_friend_verify_layout);
		friendVerifySwitch.setOnClickListener(this);
		recommendFriendSwitch = (CoMenuSwitchView)findViewById(R.id.setting_recommend_friend_by_contact_layout);
		recommendFriendSwitch.setOnClickListener(this);
		// The listener is attached but the view is hidden at once; its checked state is still
		// loaded below.
		recommendFriendSwitch.setVisibility(View.GONE);

		if (!mAccount.isContactAddNeedVerify())
			friendVerifySwitch.setChecked(false);
		else
			friendVerifySwitch.setChecked(true);

		// Only the stored value 1 shows the switch on; any other value, including the 2 written
		// when the user turns it off, shows it off.
		if (PrefsTools.getContactUploadState(this) == 1) { // 打开的
			recommendFriendSwitch.setChecked(true);
		} else {
			recommendFriendSwitch.setChecked(false);

		}
		cloudStateSwitch = (CoMenuSwitchView)findViewById(R.id.setting_message_auto_cloud_layout);
		cloudStateSwitch.setOnClickListener(this);
        // Shows the locally cached roaming value first; syncCloudStateFromServer may overwrite it
        // once the server answers.
        cloudStateSwitch.setChecked(getCloudState()==1);
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.setting_friend_verify_layout) {
			// 防止一秒内重复点击
			if (System.currentTimeMillis() - lastTime < 1000)
				return;
			lastTime = System.currentTimeMillis();

			// The switch is flipped before the server replies; saveSetting flips it back on error.
			// For example, checked becomes false, saveSetting(false) runs, and on failure
			// setChecked(!false) restores true.
			if (friendVerifySwitch.isChecked()) {
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "NotNeedverify");
				friendVerifySwitch.setChecked(false);
				saveSetting(false);
			} else {
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "Needverify");
				friendVerifySwitch.setChecked(true);
				saveSetting(true);
			}

		} else if (id == R.id.setting_recommend_friend_by_contact_layout) {
			if (recommendFriendSwitch.isChecked()) { // 已打开，点击关闭
				recommendFriendSwitch.setChecked(false);
				PrefsTools.setContactUploadState(this, 2);
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "ContactClose");
				// The same empty remaiIntent goes back to the caller in both branches; only the
				// result code tells whether recommendations were turned off (RESULT_CANCELED) or
				// on (RESULT_OK).
				setResult(RESULT_CANCELED, remaiIntent);
			} else { // 未打开，点击开启
				setResult(RESULT_OK, remaiIntent);
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "ContactStart");
				recommendFriendSwitch.setChecked(true);
				// The bind-phone dialog appears only when a profile exists, no phone is stored and
				// "DisableBindPhone" is not 1. On that path no upload state is saved and no upload
				// starts here, and the dialog's cancel button unchecks the switch again.
				if(mAccount.isProfileExists() && TextUtils.isEmpty(mAccount.getPhone()) && 
						mAccount.getInternalConfig().getCommonIntPrefs(this, "DisableBindPhone") != 1){
					MediaTools.getBindPhoneDilDialog(this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//启动绑定手机界面
							Intent intent = new Intent(SettingPrivacyActivity.this,BindPhoneActivity.class);
							intent.setAction("action_bind_update_contacts");
							startActivity(intent);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							recommendFriendSwitch.setChecked(false);
						}
					}).show();
				}else{
					// State 1 is saved before the upload starts, and the callback ignores every
					// outcome, so the switch stays on even if the upload fails.
					PrefsTools.setContactUploadState(this, 1);
					IWxCallback callback = new IWxCallback() {
						
						@Override
						public void onSuccess(Object... result) {
						}
						
						@Override
						public void onProgress(int progress) {
						}
						
						@Override
						public void onError(int code, String info) {
						
						}
					};
					mContactManager.updatePhoneContacts(callback, true);
				}
			}

		} else if(id == R.id.setting_message_auto_cloud_layout){
			// The target value comes from the cached preference, not from the switch, and the
			// switch is not flipped here; it changes only after the server confirms in
			// syncCludStateToServer.
			if(getCloudState() == 1){
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "RoamChatClose_new");
				syncCludStateToServer(0);
			}else{
				TBS.Adv.ctrlClicked("WangXin_SetupPrivacy", CT.Button, "RoamChatStart_new");
				syncCludStateToServer(1);
			}
		}
		
	}

	private Intent remaiIntent = new Intent();

	/**
	 * Sends the verify flag to the server through the account. onSuccess does nothing because
	 * onClick has already shown the new value.
	 */
	private void saveSetting(final boolean isNeedVerify) {
		mAccount.setContactAddNeedVerify(isNeedVerify, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {

			}

			@Override
			public void onError(int code, String info) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Guards the view because the error can arrive while the screen is being
						// torn down.
						if (friendVerifySwitch != null)
							friendVerifySwitch
									.setChecked(!isNeedVerify);
						NotificationUtils.showToast(R.string.setting_net_failed, SettingPrivacyActivity.this);
					}
				});

			}

			@Override
			public void onProgress(int arg0) {

			}
		});
	}
    
    /**
     * 获取存储在本地的私有云开关信息
     * 0:关闭
     * 1:打开
     */
    private int getCloudState(){
        return PrefsTools.getIntPrefs(this, getCloudStateKey());
    }
    
    
    private String getCloudStateKey(){
        // The key includes the user id, so each account on the device keeps its own value; for
        // example, user id "abc" gives "abcCloudState_wx".
        return mAccount.getUserId()+"CloudState"+"_wx";
    }
    
    /**
     * 从服务器请求私有云设置状态
     */
    private void syncCloudStateFromServer(){
        // Returns quietly if the IM kit or cloud manager is not available, which leaves the switch
        // at the cached value.
        YWIMKit imKit = WangXinApi.getInstance().getIMKit();
        if(imKit == null){
            return ;
        }
        YWCloudManager cloudManager = imKit.getIMCore().getCloudManager();
        if(cloudManager == null){
            return ;
        }
        cloudManager.getCloudState(new IWxCallback() {
            
            @Override
            public void onSuccess(final Object... result) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Only the strings "1" and "0" update the preference and the switch; any
                        // other reply leaves both unchanged.
                        if(result == null || result.length < 1){
                            return ;
                        }
                        WxLog.d("SettingPrivacyActivity", "getCloudState onSuccess:"+result[0]);
                        if(result[0].equals("1")){
                            PrefsTools.setIntPrefs(SettingPrivacyActivity.this,getCloudStateKey() , 1);
                            cloudStateSwitch.setChecked(true);
                        }else if(result[0].equals("0")){
                            PrefsTools.setIntPrefs(SettingPrivacyActivity.this,getCloudStateKey() , 0);
                            cloudStateSwitch.setChecked(false);
                        }
                    }
                });
            }
            
            @Override
            public void onProgress(int progress) {
                
            }
            
            @Override
            public void onError(int code, String info) {
                // Only logs on error, so the screen keeps showing the cached value.
                WxLog.e("SettingPrivacyActivity", "getCloudState onError");
            }
        });
    }
    
    private void syncCludStateToServer(final int cloudState){
        YWIMKit imKit = WangXinApi.getInstance().getIMKit();
        if(imKit == null){
            return ;
        }
        YWCloudManager cloudManager = imKit.getIMCore().getCloudManager();
        if(cloudManager == null){
            return ;
        }
        // The int maps to the flag as 1 → true; any other value sends false.
        cloudManager.setCloudState(cloudState == 1, new IWxCallback() {
            
            @Override
            public void onSuccess(Object... result) {
                // The preference and the local-read flag are written on the callback thread before
                // the UI post. Turning roaming off sets CloudMessageAlwaysGetFromLocal to true,
                // and turning it on sets it to false.
                PrefsTools.setIntPrefs(SettingPrivacyActivity.this,getCloudStateKey() , cloudState);
                WxLog.d("SettingPrivacyActivity", "setCloudState onSuccess");
                if(cloudState == 0){
                	mAccount.getIMInternalConfig().setBooleanPrefs(IMChannel.getApplication(), "CloudMessageAlwaysGetFromLocal", true);
                }else if(cloudState == 1){
                	mAccount.getIMInternalConfig().setBooleanPrefs(IMChannel.getApplication(), "CloudMessageAlwaysGetFromLocal", false);
                }
                // The callback may come in on another thread, so the switch is set from a post to
                // the main looper.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        cloudStateSwitch.setChecked(cloudState == 1);
                    }
                });
            }
            
            @Override
            public void onProgress(int progress) {
                
            }
            
            @Override
            public void onError(int code, String info) {
                WxLog.d("SettingPrivacyActivity", "setCloudState onError:"+code+info);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // onClick never flipped the switch, so on failure only a message is shown:
                        // the net_null string when there is no network, otherwise a fixed text
                        // asking the user to check the network and retry.
                        if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
                            NotificationUtils.showToast(R.string.net_null, getApplicationContext());
                        }else{
                            Toast.makeText(SettingPrivacyActivity.this, "修改失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
       
    }
}
