/*
 * Handles a tapped notification by routing on its "notify_type" extra. When the app instance
 * exists and mLoginStatus equals 2, type 1 opens the tab list or the launcher, type 2 opens a
 * chat, and types 3 and 4 pass a system-message id or data string to ListTab. If ListTab does not
 * exist yet, that value is parked in one of its static pending fields instead. In every other
 * state, a type 1 carrying "contactId" starts login with that contact, and everything else goes to
 * the launcher.
 */
package com.alibaba.mobileim.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.AliLog;
import com.alibaba.mobileim.util.AliwwLoginUtil;
import com.alibaba.mobileim.util.UIHelper;

public class NotifyHelp extends AliActivityEx {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		Intent intent = getIntent();
		
		// A missing extra yields 0, which falls into the default branch and finishes.
		int notifyType = intent.getIntExtra("notify_type", 0);
		
		if (AppManager.aliwwInstance != null
				&& AppManager.aliwwInstance.mLoginStatus == 2) {
			switch (notifyType) {
			case 1:
				// The login utility's status code decides between the tab list and the launcher.
				if (AliwwLoginUtil.getLoginStatusCode() == 2) {
					UIHelper.startListTab(this, true);
				} else {
					UIHelper.startLauncher(this, true);
				}
				return;

			case 2: {
				String contact = intent.getStringExtra("strarg1");
				// Without a contact this breaks out to the finish() after the switch.
				if (contact == null) {
					break;
				}
				UIHelper.startTalking(this, true, 2,
						AppManager.aliwwInstance.getmCurrentAccount().contact, contact);
				return;
			} 

			case 3: {
				long talkingGroupId = intent.getLongExtra("longarg", 0);
				AliLog.log("SysemMessage", "" + talkingGroupId);
				// Zero is the default for a missing extra and is treated as no message.
				if (talkingGroupId == 0) {
					break;
				}
				if (ListTab.instance != null) {
					ListTab.instance.openSystemMessage(talkingGroupId);
				} else {
					// No ListTab exists yet, so the id is stored in its static
					// pendingSystemMessage field.
					ListTab.pendingSystemMessage = talkingGroupId;
				}
				UIHelper.startListTab(this, true);
				return;
			} 

			case 4:
				if (ListTab.instance != null) {
					ListTab.instance.openNotifyData(intent.getDataString());
				} else {
					ListTab.pendingNotifyData = intent.getDataString();
				}
				UIHelper.startListTab(this, true);
				// This breaks instead of returning, so the finish() after the switch runs once the
				// tab list is started.
				break;

			case 5:
			default:
				finish();
				return;
			}

			finish();
		} else {
			// When not logged in, only a type 1 notification with a "contactId" starts login,
			// passing the contact as "point_send_from".
			if (notifyType == 1) {
				String contact = intent.getStringExtra("contactId");
				if (contact != null) {
					Intent i = new Intent();
					i.putExtra("point_send_from", contact);
					UIHelper.startLogin(this, true, i);
					return;
				}
			}
			UIHelper.startLauncher(this, true);
		}
	}
}
