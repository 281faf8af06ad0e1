/*
 * Handles the server reply to changing a contact's remark name and updates local state to match. A
 * reply of the expected type first stores its timestamp on the account and saves it. Then, if the
 * contact is cached as a Contact, it sets the new name, regenerates the spelling, and updates both
 * the cache and the contacts provider. It finally posts a change notification to the main thread
 * and reports success. Every other outcome, including a transport error, reaches the caller as
 * onError(-1, "").
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

/**
 * 修改好友备注回调
 *
 */
public class ChgContactRemarkCallback implements IWxCallback{

	/**
	 * Called without a null check on every path, so a callback must be supplied.
	 */
	private IWxCallback result;
	private String targetUid;
	private String curUserName;
	private WxContactManager mContactManager;
	private WangXinAccount mAccount;
	public ChgContactRemarkCallback(String targetUid,String userName,IWxCallback callback,WxContactManager contactManager,WangXinAccount account){
		this.targetUid = targetUid;
		this.result = callback;
		this.mContactManager = contactManager;
		this.curUserName = userName;
		this.mAccount = account;
	}
	@Override
	public void onSuccess(Object... arg0) {
		if(arg0!=null && arg0.length ==1 && arg0[0] instanceof CntRspChgContact){
			CntRspChgContact cntRspChgContact = (CntRspChgContact) arg0[0];
			// The timestamp is saved even if the contact is then not found and the call ends in an
			// error.
			mAccount.setWwContactTimeStamp(cntRspChgContact.getTimestamp());
			mAccount.saveAccountInfo();
			if(mContactManager != null){
				AbstractContact contact = mContactManager.getContact(targetUid);
				if(contact != null && contact instanceof Contact){
					Contact userContact = (Contact) contact;
					userContact.setUserName(curUserName);
					// Regenerated from the new name so the derived spelling matches it.
					userContact.generateSpell();
					mContactManager.updateCacheContact(userContact);
					DataBaseUtils.replaceValue(WangXinApi.getApplication(), ContactsConstract.WXContacts.CONTENT_URI,mAccount.getWXContext().getID(),userContact.getContentValues());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							mContactManager.onChange(4096);
						}
					});
					result.onSuccess();
					// Returning here skips the error report that otherwise follows.
					return;
				}
			}
		}
		result.onError(-1, "");
	}

	@Override
	public void onProgress(int arg0) {
		
	}

	@Override
	public void onError(int arg0, String arg1) {
		// The server's code and message are dropped, so callers always see -1.
		result.onError(-1, "");
	}

	
}
