/*
 * Receives the server's contact-list response, records whether the fetch succeeded, and later
 * merges that list into the local contact cache. onSuccess or onError calls the CompleteCallBack
 * listener. The owner then reads getState and, on success, calls dealWithContactRsp. That method
 * compares the response timestamp with the one kept on the account and reprocesses the list only
 * when they differ. Cached contacts found for listed ids are updated, and the collected ids go to
 * an AsyncUpdateUserTask started on the main looper.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.gingko.presenter.contact.task.AsyncUpdateUserTask;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class GetContactsCallback implements IWxCallback {
	
	public static final String TAG="GetContactsCallback";
	private ImRspGetUnionContact mWwContactRsp;
	private CompleteCallBack mListener;
	/**
	 * Starts at STATE_INIT. onSuccess sets it to SUCCESS or FAILED, and the owner can also set it
	 * through setState.
	 */
	private CONTACTS_STATE mGetContactState = CONTACTS_STATE.STATE_INIT;
	private WxContactManager mContactManager;

	public GetContactsCallback(CompleteCallBack listener,WxContactManager contactManager) {
		mListener = listener;
		mContactManager = contactManager;
	}

	public CONTACTS_STATE getState() {
		return mGetContactState;
	}

	public void setState(CONTACTS_STATE state) {
		mGetContactState = state;
	}

	@Override
	public void onSuccess(Object... args) {
		// Exactly one result is expected. Anything else, including null, counts as a failure but
		// still notifies the listener.
		if (args != null && args.length == 1) {
			ImRspGetUnionContact contactRsp = (ImRspGetUnionContact) args[0];
			// A non-zero retcode is treated as failure. The response is kept only when the retcode
			// is zero, and dealWithContactRsp depends on that stored response.
			if (contactRsp != null && contactRsp.getRetcode() == 0) {
				mWwContactRsp = contactRsp;
				mGetContactState = CONTACTS_STATE.STATE_SUCCESS;
				mListener.onFinish();
			} else {
				WxLog.w(TAG, (contactRsp != null ? 
						"get wwcontact err =" + contactRsp.getRetcode() : "get wwcontact err"));
				mGetContactState = CONTACTS_STATE.STATE_FAILED;
				mListener.onFinish();
			}
		} else {
			mGetContactState = CONTACTS_STATE.STATE_FAILED;
			mListener.onFinish();
			if (IMChannel.DEBUG)
				WxLog.d(TAG,"failed");
		}

	}

	@Override
	public void onError(int errCode, String info) {
		// The listener is told of completion, but the state is not changed here, so the owner sees
		// whatever state was set before.
		mListener.onFinish();
		if (IMChannel.DEBUG)
			WxLog.d(TAG, "onError code=" + errCode + " info=" + info);
	}

	@Override
	public void onProgress(int progress) {
		
	}

	/**
	 * Call this only after a successful onSuccess, since it reads mWwContactRsp. It returns true
	 * when the server timestamp differs from the account's, that is, when the list was
	 * reprocessed.
	 */
	public boolean dealWithContactRsp(WxContactsCache contactsCache, WxContactManager contactManager, WangXinAccount account) {
		boolean friendsChanged = false;
		final WangXinAccount mAccount=account;
		int oldWwContactTimeStamp = mWwContactRsp.getTimestamp();

		// With the same timestamp and an empty cache, the stored stamp is lowered by one so the
		// next fetch counts as changed. Example: stored 100, response 100 and an empty cache give
		// stored 99; a later response of 100 then differs and the list is merged.
		if (oldWwContactTimeStamp == account.getWwContactTimeStamp()) {
			
			if(contactsCache!=null&&contactsCache.size()==0){
				oldWwContactTimeStamp--;
				account.setWwContactTimeStamp(oldWwContactTimeStamp);
			}
		} else {
			friendsChanged = true;
			final List<String> ids = new ArrayList<String>();
			List<ContactInfo> contactList = mWwContactRsp.getContactList();
			int size = contactList.size();
			// The new timestamp is saved only for a non-empty list. An empty response leaves the
			// old stamp, so the next fetch compares against it again.
			if (size > 0) {
				account.setWwContactTimeStamp(oldWwContactTimeStamp);
			}
			for (int i = 0; i < size; ++i) {
				ContactInfo contactInfo = contactList.get(i);
				if (contactInfo == null || contactInfo.getContactId() == null)
					continue;
				String contactId = contactInfo.getContactId();
				//跳过旺信团队账号
				if ("cnhhupan\u65fa\u4fe1\u56e2\u961f".equals(contactId))
					continue;
				contactInfo.setContactId(contactId);
				// The cache lookup is given the server nickname. When a contact comes back, a
				// changed non-empty nickname replaces its name and rebuilds the spelling, and a
				// missing short pinyin is also generated.
				Contact contact = contactsCache.getUserinfo(contactId,
						contactInfo.getNickName());
				if (contact != null) {
					if(!TextUtils.isEmpty(contactInfo.getNickName())&&!contactInfo.getNickName().equals(contact.getUserName())){
						contact.setUserName(contactInfo.getNickName());
						contact.generateSpell();
					}
					if (contact.getShortPinyins() == null) {
						contact.generateSpell();
					}
					// The server's group id overrides the cached one before the contact is moved
					// to user type 1.
					contact.setGroupId(contactInfo.getGroupId());
					contactsCache.changeUserType(contact, 1);
				}
				// Ids are collected even when the cache returned no contact, so the update task
				// receives every listed id that passed the checks above.
				ids.add(contactId);
			}

			// The task is created and executed on the main looper rather than on the calling
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AsyncUpdateUserTask asy = new AsyncUpdateUserTask(mAccount ,ids ,contactsCache , contactManager);
					asy.execute();
				}
			});

		}

        return friendsChanged;
	}
}
