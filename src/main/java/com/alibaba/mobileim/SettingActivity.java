/*
 * Main settings menu that sends each row to its own screen or action. init wires every row to
 * onClick, sets the show-online checkbox from stored preferences and shows an update badge when
 * the plugin manager reports one. onClick dispatches by view id, and the clear-messages and logout
 * rows open confirmation dialogs built in onCreateDialog, whose listeners receive this activity.
 * deleAllMsg and logout are public so those listeners can call them. The current account is held
 * in userinfo and saved on every pause.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ClearMsgCancelListener;
import unnamed.ClearMsgConfirmListener;
import unnamed.ConnectionManager2;
import unnamed.ContactList2;
import unnamed.ConversationStore;
import unnamed.LogoutCancelListener2;
import unnamed.LogoutConfirmListener2;
import unnamed.PluginManager2;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private MySelf userinfo;
	private CheckBox showOnlineCheck;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking is registered before the layout is set, and only when TBS is not disabled.
		if (!AppConfig.TBS_DISABLED)  {
			setNeedTBS(true);
			createPage ("设置");
		}
		setContentView(R.layout.setting);
		init();
	}

	private void init() {
		setTitle(R.string.setting);
		setBackListener();
		userinfo = SessionManager.getInstance().getSelf();
		findViewById(R.id.setting_account_manage).setOnClickListener(this);
		findViewById(R.id.setting_newmsg_remind).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.setting_show_online_layout)).setOnClickListener(this);
		findViewById(R.id.setting_privacy).setOnClickListener(this);
		findViewById(R.id.setting_blaclist).setOnClickListener(this);
		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		
		findViewById(R.id.setting_update_layout).setOnClickListener(this);
		findViewById(R.id.setting_clearmsg).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
		findViewById(R.id.setting_my_profile).setOnClickListener(this);
		showOnlineCheck = (CheckBox) findViewById(R.id.show_online_check);
		// The checkbox shows the stored preference; only the row click below changes it.
		showOnlineCheck.setChecked(SettingPrefs.isShowOnline(this));
		
		// The update icon is made visible only when an update is reported.
		if(PluginManager2.getInstance(this).hasUpdate(this)){
		    ((ImageView)findViewById(R.id.can_update_icon)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.setting_my_profile:
            startActivity(new Intent(this, SettingProfileActivity.class));
            break;
		case R.id.setting_account_manage:
			startActivity(new Intent(this, SettingAccountManageActivity.class));
			break;
		case R.id.setting_newmsg_remind:
			startActivity(new Intent(this, SettingNewMsgRemindActivity.class));
			break;
		case R.id.setting_show_online_layout:
			// The checkbox and the stored preference are flipped together so they stay in step;
			// the tracking event is sent only when the option is turned on.
			if(showOnlineCheck.isChecked()){
				showOnlineCheck.setChecked(false);
				SettingPrefs.setShowOnline(this, false);
			} else {
				TBS.Page.ctrlClicked("设置", CT.Button, "勾选显示系统栏旺信图标");
				showOnlineCheck.setChecked(true);
				SettingPrefs.setShowOnline(this, true);
			}
			break;
		case R.id.setting_privacy:
			startActivity(new Intent(this, SettingPrivacyActivity.class));
			break;
		case R.id.setting_blaclist:
			startActivity(new Intent(this, BlacklistActivity.class));
			break;
		case R.id.setting_feedback:
            ContactList2 contactList=SessionManager.getInstance().getContactList();
            if(contactList!=null){
                // A fixed contact id is used; chat opens only if that contact is in the contact
                // list and not blacklisted, otherwise the click does nothing.
                Userinfo leader = contactList.getUser("cnhhupan旺信团队");
                if(leader!=null && !leader.isInBlacklist()){
                    Intent intent=new Intent(this, ChattingDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("realBack", true);
                    // That one id is passed both as the conversation id and as the single room
                    // user.
                    ArrayList<String> roomUsersList = new ArrayList<String>();
    				roomUsersList.add("cnhhupan旺信团队");
                    intent.putExtra("conversationId", "cnhhupan旺信团队");
                    intent.putStringArrayListExtra("roomUserIds", roomUsersList);
                    startActivity(intent);
                }
            }
            break;				    			
		case R.id.setting_about:
			startActivity(new Intent(this, SettingAboutActivity.class));
			break;
		case R.id.setting_update_layout:
			PluginManager2.getInstance(this).checkUpdate(this,false);
			break;
		case R.id.setting_clearmsg:
			// The view id doubles as the dialog id; the activity builds the dialog through
			// onCreateDialog on first request and reuses it afterwards.
			showDialog(R.id.setting_clearmsg);
			break;
		case R.id.setting_logout:
			TBS.Page.ctrlClicked(CT.Button, "点切换帐号");
			showDialog(R.id.setting_logout);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert;
		AlertDialog.Builder builder;
		switch (id) {
		case R.id.setting_clearmsg:
			builder = new AlertDialog.Builder(this);
			// Not cancelable, so the back key cannot dismiss it and the user must pick one of the
			// two buttons.
			builder.setMessage(
					getResources().getString(R.string.clear_msg_confirm))
					.setCancelable(false)
					.setPositiveButton(R.string.clear_msg_positivebutton,
							new ClearMsgConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new ClearMsgCancelListener(this));
			alert = builder.create();
			return alert;
		case R.id.setting_logout:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.quit_confirm))
					.setCancelable(false)
					.setPositiveButton(R.string.confirm,
							new LogoutConfirmListener2(this))
					.setNegativeButton(R.string.cancel,
							new LogoutCancelListener2(this));
			alert = builder.create();
			return alert;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * 清空数数据库聊天记录及最近联系人
	 */	
	public final void deleAllMsg() {
		// Clears stored conversations, then the in-memory list and the account cache, and finally
		// drops the connection.
		ConversationStore.clearAll();
		SessionManager.getInstance().getConversations().clear();
		AccountManager.clearCache();
		ConnectionManager2.getInstance().disconnect();
	}
	
	/**
	 * 切换账号
	 */		
	public final void logout() {
		// Resets the plugin manager and marks the logged-out flag before saving the account with
		// its password cleared.
		TBS.Page.ctrlClicked("设置", CT.Button, "确定切换帐号");
		PluginManager2.reset();
		SettingPrefs.setLoggedOut(this, true);  // 设置退出状态.
		if (userinfo != null) {
			userinfo.setPassword(null);
			AccountManager.saveAccount(this, userinfo);
			// userinfo is nulled after saving, so this account is not touched again by this
			// activity.
			userinfo = null;
		}
		
		AccountManager.beginAccountSwitch(getApplicationContext());
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task; this
		// activity does not call finish itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		AccountManager.endAccountSwitch(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current account every time the screen is paused.
		AccountManager.saveAccount(this, userinfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
