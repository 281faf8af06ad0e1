package com.alibaba.mobileim.activity;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.util.WindowManager;
import com.alibaba.mobileim.widget.AlertDialog;
import com.aliyun.mobile.imservice.Message;

/**
 * The signed-in main screen: tabs for the talks (0), the contacts (1), the recent contacts (2)
 * and the system messages (3). It opens what waits for it: a talk asked for before sign-in, a
 * system message or a link from a notification, the operation notice of the server. The menu key
 * opens the right menu, whose answer changes the account or exits.
 */
public class ListTab extends TabActivity {
	public static ListTab instance = null;
	/** the contact to talk with once the main screen shows */
	public static String pendingMessage = null;
	public static long pendingSystemMessage = 0;
	public static String pendingNotifyData = null;
	static String noticeTitle = null;
	static String noticeContent = null;

	static final int[] TAB_TITLES = {R.string.Talking_Contact_Title_Text, R.string.List_Contact_Title_Text,
			R.string.Recent_Contact_Title_Text, R.string.System_History_Title_Text};
	static final Class[] TAB_SCREENS = {ListTalkingActivity.class, ListContactActivity.class,
			ListRecentActivity.class, SystemMessageHistory.class};

	/** the notice that the server sends at sign-in; shown once by the main screen */
	public static void setOperationNotice(String title, String content) {
		noticeTitle = title;
		noticeContent = content;
		if (instance != null) {
			instance.showOperationNotice();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (AppManager.aliwwInstance == null) {
			UIHelper.startLauncher(this, true);
			return;
		}
		if (instance != null && instance != this) {
			instance.finish();
		}
		instance = this;
		WindowManager.push(this);
		setContentView(R.layout.list_tab);
		TabHost tabHost = getTabHost();
		for (int i = 0; i < TAB_SCREENS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(getString(TAB_TITLES[i]))
					.setContent(new Intent(this, TAB_SCREENS[i])));
		}
		tabHost.setCurrentTab(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotifyManager.context = this;
		showOperationNotice();
		if (pendingMessage != null) {
			String contact = pendingMessage;
			pendingMessage = null;
			UIHelper.startTalking(this, false, 0, AppManager.aliwwInstance.getmCurrentAccount().contact, contact);
		} else if (pendingSystemMessage != 0) {
			long id = pendingSystemMessage;
			pendingSystemMessage = 0;
			openSystemMessage(id);
		} else if (pendingNotifyData != null) {
			String data = pendingNotifyData;
			pendingNotifyData = null;
			openNotifyData(data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager.remove(this);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			UIHelper.startRightMenuForResult(this, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != UIHelper.RIGHT_MENU_REQUEST_CODE) {
			return;
		}
		if (resultCode == ListRightMenuActivity.ACTION_CHANGE_ACCOUNT) {
			if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.getmCurrentAccount() != null) {
				AppManager.aliwwInstance.Exit();
			}
			UIHelper.restartLogin(this, true);
		} else if (resultCode == ListRightMenuActivity.ACTION_EXIT) {
			UIHelper.exitAliww(this);
		}
	}

	void showOperationNotice() {
		if (noticeTitle == null || noticeContent == null) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(noticeTitle).setMessage(noticeContent)
				.setPositiveButton(R.string.CYes, null).create().show();
		noticeTitle = noticeContent = null;
	}

	public void setTabBadge(int index, String badge) {
		TextView title = (TextView) getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.title);
		title.setText(badge == null ? getString(TAB_TITLES[index]) : getString(TAB_TITLES[index]) + "(" + badge + ")");
	}

	/** shows the system messages and the one with this id */
	public void openSystemMessage(long id) {
		getTabHost().setCurrentTab(3);
		if (AppManager.aliwwInstance == null || AppManager.aliwwInstance.mAliwwServiceUtil == null) {
			return;
		}
		Message message = AppManager.aliwwInstance.mAliwwServiceUtil.getSystemMessage(id);
		if (message != null) {
			new com.alibaba.mobileim.model.SysHistoryMessageModel(message).ShowMessageDialog(this);
		}
	}

	/** opens the link that a notification carries */
	public void openNotifyData(String data) {
		if (data != null) {
			UIHelper.openUrl(data, this);
		}
	}

	/**
	 * Back on a tab: by the back setting the client exits (1) or goes to the background (2);
	 * without a setting it asks whether to exit.
	 */
	public boolean handleBack() {
		int operation = AppManager.aliwwInstance != null ? AppManager.aliwwInstance.mSettingMgr.getBackOperation() : 1;
		if (operation == 1) {
			UIHelper.exitAliww(this);
		} else if (operation == 2) {
			moveTaskToBack(true);
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.IExitQuestion)
					.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UIHelper.exitAliww(ListTab.this);
						}
					}).setNegativeButton(R.string.CCancle, null).create().show();
		}
		return true;
	}
}
