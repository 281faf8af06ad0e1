/*
 * Chooses the name shown for a member in a tribe chat. It tries developer-supplied profile
 * callbacks first, then the locally known contact, then the tribe nickname passed in, and finally
 * a profile fetch or the bare userId. One shared instance is reached through getInstance, and init
 * stores a fallback contact service used when the given UserContext has no IM core.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

public class UserInfoDisplayManager {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	public static volatile UserInfoDisplayManager mInstance = null;
	private YWContactManagerImpl mBackupContactService;
	
	public static UserInfoDisplayManager getInstance(){
		if(mInstance == null){
			synchronized (UserInfoDisplayManager.class) {
				if (mInstance == null) {
					mInstance = new UserInfoDisplayManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 当能够从群用户设置的昵称（群昵称）里取出有效的群成员Name则返回这个Name，否则返回Profile昵称或userId。
	 * @param appKey
	 *            userId所在的app
	 * @param skipProfileFetch
	 *            跳过昵称查询
	 */
	public String getTribeShowNameWhenTribeNickAvaliable(
			UserContext context, String userId, String appKey , String defaultShowName, boolean skipProfileFetch) {
    	// The service comes from the context's IM core first, and the backup from init is used
    	// only when that is missing. With neither, the callback and local-contact steps are
    	// skipped.
    	IYWContactService contactService = null;
    	if(context != null && context.getIMCore() != null){
    		contactService = context.getIMCore().getContactService();
    	}else  if(mBackupContactService != null){
    		contactService = mBackupContactService;
    	}
		if (contactService != null){
			//判断用户是否自定义了如何查询Profile昵称流程，若有，在此回调
			IYWProfileCallbackEx contactProfileCallbackExCallback = ((YWContactManager)contactService).getContactProfileCallbackEx();
			
			IYWContactProfileCallback contactProfileCallback = contactService
					.getDeveloperDefineContactProfileCallback();
			IYWCrossContactProfileCallback crossContactProfileCallback = contactService
					.getDeveloperDefineCrossContactProfileCallback();
			
			IYWContact contact = null;
			
			YWProfileCallbackParam callbackParam = new YWProfileCallbackParam(userId, appKey);
			callbackParam.flag = YWProfileCallbackParam.ProfileType.TribeChat;
			
			if (contactProfileCallbackExCallback != null){
				contact = contactProfileCallbackExCallback.onFetchProfileInfo(callbackParam);
			}
			
			// When the plain callback exists, its result replaces the Ex callback's, even if it
			// returns null; the cross-app callback is then tried only if no contact remains.
			if (contactProfileCallback != null) {
				contact = contactProfileCallback.onFetchContactInfo(userId);
			}
			if (contact == null && crossContactProfileCallback != null) {
				contact = crossContactProfileCallback.onFetchContactInfo(
						userId, appKey);
			}
			// A name equal to userId counts as no name, here and in the steps below.
			if (contact != null
					&& !TextUtils.isEmpty(contact.getShowName())
					&& !TextUtils.equals(contact.getShowName(), userId)) {
				return contact.getShowName();
			}
		}

		String profileName = null;
		if (contactService != null) {
			IYWContact contact1 = contactService.getWXIMContact(appKey, userId);
			if (contact1 instanceof Contact) {
				String userName = ((Contact) contact1).getUserName();
				String userProfileName = ((Contact) contact1)
						.getUserProfileName();
				// The local contact's userName takes precedence over the tribe nickname, while its
				// profile name is only kept as a candidate that is used after the tribe nickname
				// check.
				if (!TextUtils.isEmpty(userName)
						&& !userName.equals(userId)) {
					return userName;
				} else if (!TextUtils.isEmpty(userProfileName)
						&& !userProfileName.equals(userId)) {
					profileName = userProfileName;
				}
			}
		}

		// The preference defaults to true, so the tribe nickname is used unless it has been
		// switched off.
		boolean isShowGroupMemberName = IMPrefsTools.getBooleanPrefs(
				SysUtil.getApplication(), "showTribeMemberNick", true);
		//开启显示群昵称且defaultShowName有效时直接使用，否则使用Profile昵称
		if(isShowGroupMemberName && !TextUtils.isEmpty(defaultShowName) && !TextUtils.equals(defaultShowName, userId)){
			return defaultShowName;
		}else if(!TextUtils.isEmpty(profileName)){
			return profileName;
		}else{
			//查询profile昵称
			IYWContact contact = null;
			// skipProfileFetch lets a caller avoid this lookup; when it is skipped or finds no
			// name, userId itself is returned.
			if(!skipProfileFetch && contactService != null){
				contact = IMBaseProfileUtil.getContactProfileInfoEx(contactService, new YWProfileCallbackParam(userId, appKey,YWProfileCallbackParam.ProfileType.TribeChat));
			}
			
			if(contact != null && !TextUtils.isEmpty(contact.getShowName())){
				defaultShowName = contact.getShowName();
			}else{
				defaultShowName = userId;
			}
		}
		return defaultShowName;
	}
	
	public void init(YWContactManagerImpl contactService,String account){
		mBackupContactService = contactService;
	}
}
