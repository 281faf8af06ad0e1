/*
 * Handles the server reply to deleting a contact and delivers every result through the given
 * Handler. On a zero return code with at least one id, it saves the new contact timestamp and
 * resets the first listed contact to type 0 in the cache and provider if that contact is cached.
 * It then posts success with that contact, plus a delete notification to the manager. Any other
 * reply posts onError(-1, ""), and transport errors are posted with their code and message
 * unchanged.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.os.Handler;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspDelcontact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.List;

/**
 * 删除联系人回调
 *
 */
public class DelContactCallback implements IWxCallback{

	private IWxCallback result;
    /**
     * Every outcome is posted to this handler, so callbacks run on its thread rather than on the
     * caller's.
     */
    private Handler mHandler;
    private WxContactManager mManager;
	private WxContactsCache mContactCache;
    private WangXinAccount mAccount;
    
	public DelContactCallback(WangXinAccount account,WxContactsCache contactCache,IWxCallback callback,Handler handler,WxContactManager manager){
		this.mAccount = account;
		this.mContactCache = contactCache;
		this.result = callback;
		this.mHandler = handler;
		this.mManager = manager;
	}
	@Override
	public void onSuccess(Object... arg0) {
		if(arg0!=null && arg0.length ==1 && arg0[0] instanceof ImRspDelcontact){
			final ImRspDelcontact imRspDelcontact = (ImRspDelcontact) arg0[0];
			if(imRspDelcontact.getRetcode() ==0){
				int timeStamp = imRspDelcontact.getTimestamp();
				List contacts = imRspDelcontact.getContactList();
				if(contacts !=null && contacts.size() > 0){
					// Only the first id is handled, even if the reply lists more.
					final String contactId = (String) contacts.get(0);
					mAccount.setWwContactTimeStamp(timeStamp);
					mAccount.saveAccountInfo();
					// May be null when the contact was never cached; then no local row changes,
					// but success and the delete notification still go out.
					final Contact user = mContactCache.getItem(contactId);
					if(user !=null){
						// The cache is changed before the provider update so getContentValues
						// carries type 0.
						mContactCache.changeUserType(user, 0);
						// Updates the row matched by userId instead of replacing it.
						DataBaseUtils.updateValue(WangXinApi.getApplication().getApplicationContext(),	ContactsConstract.WXContacts.CONTENT_URI,
								mAccount.getWXContext().getID(), "userId = ?", 
								new String[]{contactId}, user.getContentValues());
					}
					if(result !=null){
						// Success is reported before the manager is notified, both inside the same
						// posted task.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								result.onSuccess(user);
								mManager.onDeleteContactNotify(new String[]{contactId});
							}
						});
						return;
					}
					// Without a caller callback, the manager is still notified of the deletion.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mManager.onDeleteContactNotify(new String[]{contactId});
						}
					});
					return;
				}
			}
		}
		// A wrong payload type, a nonzero return code or an empty id list all end here.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(result !=null){
					result.onError(-1, "");
				}
			}
		});
	}

	@Override
	public void onProgress(int arg0) {
		
	}

	@Override
	public void onError(final int arg0, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(result !=null){
					result.onError(arg0, msg);
				}
			}
		});
	}

	
}
