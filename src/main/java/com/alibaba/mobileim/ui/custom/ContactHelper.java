/*
 * Connects contact profiles to the IM core: prepare registers a head-click callback on the contact
 * service and a cross-contact profile callback on the contact manager. Both profile paths build an
 * intent for FriendProfileActivity. Every lookup goes to the current account's contact manager,
 * keyed by the app-key prefix from AccountInfoTools followed by a user id, so results depend on
 * which account is logged in when a callback fires.
 */
package com.alibaba.mobileim.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class ContactHelper {
	/** 
	 * 线下日志的tag
	 */
	private final static String TAG = "ContactHelper";

		
	public static void prepare() {
		// The getter chain is not null-checked, so WangXinApi must already have an IM kit when
		// this runs.
		WangXinApi.getInstance().getIMKit().getIMCore().getContactService().setContactHeadClickCallback(new IYWContactHeadClickCallback() {
			
			@Override
			public Intent onShowProfileActivity(String userId, String appKey) {

				// Routing through getShowProfileIntent adds its main-account normalisation.
				return getShowProfileIntent( userId, appKey);
			}
			
			@Override
			public Intent onDisposeProfileHeadClick(Context context, String userId, String appKey) {
				return null;
			}
		});
		WangXinApi.getInstance().getIMKit().getIMCore().getContactManager().setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {
			
			@Override
			public IYWContact onFetchContactInfo(String userId, String appKey) {
				AbstractContact user = null;
				// Returns null when there is no account, no contact manager or no cached contact
				// for the key.
				String prefix = AccountInfoTools.getPrefix(appKey);
				IWangXinAccount account = WangXinApi.getInstance().getAccount();
				if (account != null) {			
					IContactManager contactManager = account.getContactManager();
					if (contactManager != null) {				
						user = contactManager.getContact(prefix + userId);
					}
				}
				return user;
			}
			
			@Override
			public Intent onShowProfileActivity(String userId, String appKey) {
				TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_ViewProfile");
				String prefix = AccountInfoTools.getPrefix(appKey);
				// Unlike getShowProfileIntent, this path does not reduce the user id to its main
				// account id.
				Intent intent=new Intent(IMChannel.getApplication(), FriendProfileActivity.class);
				intent.putExtra("userId", prefix +userId);
				IWangXinAccount account = WangXinApi.getInstance().getAccount();
				IContactManager contactManager = account != null ? account.getContactManager() : null;
				if (contactManager != null) {
					IContact user = contactManager.getContact(prefix + userId);
					if (user != null) {
						WxLog.d("dev", "user.getShowName():" + user.getShowName());
						intent.putExtra("name", user.getShowName());
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

				return intent;
			}
			
			@Override
			public void updateContactInfo(Contact contact) {
				try {
					IWangXinAccount account = WangXinApi.getInstance().getAccount();
					if (account != null) {
						IContactManager contactManager = account.getContactManager();
						if (contactManager != null) {
							// The argument only carries fresh fields; they are copied onto the
							// cached instance found by lid, and nothing happens if that instance
							// is missing or not a Contact.
							AbstractContact user = contactManager.getContact(contact.getLid());
							if(user instanceof Contact){
								Contact contacter = (Contact)user;
								contacter.setLastUpdateProfile(System.currentTimeMillis());
								String iconUrl = contact.getAvatarPath();
								// Null fields are skipped so a partial update keeps the cached
								// values.
								if(contact.getAvatarPath()!=null){
									contacter.setIconUrl(contact.getAvatarPath());
								}
								if(contact.getUserProfileName()!=null){
									contacter.setUserProfileName(contact.getUserProfileName());
								}
								// hadHead becomes 2 for a null or empty avatar path and 1
								// otherwise; a null path keeps the old icon url yet still sets 2.
								if(TextUtils.isEmpty(iconUrl)){
									contacter.setHadHead(2);
								}else{
									contacter.setHadHead(1);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure, including a null argument, is logged and swallowed.
					WxLog.e("WxRuntimeException", e.getMessage(), e);
				}
			}
		});
	}
	
	public static Intent getShowProfileIntent(String userId, String appKey) {
		TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_ViewProfile");
		String prefix = AccountInfoTools.getPrefix(appKey);
		userId  = AccountUtils.getMainAccouintId(userId);
		Intent intent=new Intent(IMChannel.getApplication(), FriendProfileActivity.class);
		intent.putExtra("userId", prefix +userId);
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		IContactManager contactManager = account != null ? account.getContactManager() : null;
		if (contactManager != null) {
			IContact user = contactManager.getContact(prefix + userId);
			if (user != null) {
				WxLog.d("dev", "user.getShowName():" + user.getShowName());
				// The name extra is present only when the contact is cached.
				intent.putExtra("name", user.getShowName());
			}
		}	
		// setFlags replaces earlier flags; FLAG_ACTIVITY_NO_USER_ACTION stops the launch from
		// calling onUserLeaveHint on the current activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		return intent;
	}
}
