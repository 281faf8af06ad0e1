/*
 * Handles the server reply to a request to add a contact to the black list and relays the outcome
 * to the caller's callback. On a zero return code for the same contact id, it gives the contact
 * type 5 in the cache, writes it to the contacts provider and drops its conversation. It then
 * reports success and posts a change notification to the main thread. Any other reply, including a
 * mismatched id or a wrong payload type, ends in onError with code 11, while transport errors are
 * forwarded unchanged.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

/**
 * 拉黑好友回调
 *
 */
public class BlockContactCallback implements IWxCallback {

	/**
	 * The contact the block request was made for, checked against the id the server reports.
	 */
	private Contact contact;
	private IWxCallback result;
	private IWangXinAccount mAccount;
	private WxContactsCache mContactCache;
	private WxContactManager mManager;

	public BlockContactCallback(IWangXinAccount account, IWxCallback callback,
			Contact contact, WxContactsCache contactCache,WxContactManager manager) {
		this.result = callback;
		this.contact = contact;
		this.mAccount = account;
		this.mContactCache = contactCache;
		this.mManager = manager;
	}

	@Override
	public void onSuccess(Object... arg0) {
		// Stays false unless every check passes, so every other reply reaches the single error
		// branch below.
		boolean addBalckSuccess = false;
		if (arg0 != null && arg0.length == 1
				&& arg0[0] instanceof CntRspAddblack) {
			CntRspAddblack cntRspAddblack = (CntRspAddblack) arg0[0];
			if (cntRspAddblack.getRetcode() == 0) {
				if (IMChannel.DEBUG) {
					WxLog.d("test", "加入黑名单成功");
				}
				String blackId = cntRspAddblack.getBlackId();
				// The reply must name this contact; a reply for a different id counts as failure.
				if (contact != null && contact.getLid().equals(blackId)) {
					// Type 5 is also the type GetBlackListCallback gives ids in the server's black
					// list.
					mContactCache.changeUserType(contact, 5);
										
					// Written after the cache change so the stored row carries the new type.
					DataBaseUtils.replaceValue(WangXinApi.getApplication(), ContactsConstract.WXContacts.CONTENT_URI,
							mAccount.getWXContext().getID(), contact.getContentValues());
					IConversationManager im = mAccount.getConversationManager();
					if(im !=null){
						 im.removeConversation(contact.getLid());
					}
					if (result != null) {
						result.onSuccess();
					}
					addBalckSuccess = true;
					// The manager is notified on the main looper, after the caller has already
					// received success.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							mManager.onChange(1);	
						}
					});
				}
			}
		}
		if (!addBalckSuccess) {
			if (IMChannel.DEBUG) {
				WxLog.d("test", "加入黑名单失败");
			}
			if (result != null) {
				result.onError(11, "");
			}
		}
	}

	@Override
	public void onProgress(int arg0) {

	}

	/**
	 * Forwards the code and message exactly as received.
	 */
	@Override
	public void onError(int arg0, String arg1) {
		if (result != null) {
			result.onError(arg0, arg1);
		}
	}

}
