/*
 * Handles the server reply to removing a contact from the blacklist. Success counts only when the
 * reply is a single CntRspDelblack with retcode 0. The contact is then marked as user type 0 in
 * the cache, its row is rewritten in the contacts provider for the current account, and the black
 * id is passed on. Any other success payload reaches the wrapped callback as error -1, and errors
 * pass straight through.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

/**
 * 解除黑名单回调
 */
public class UnBlockContactCallback implements IWxCallback {
	private EgoAccount mWxContext;
	private IWxCallback result;
	private Contact contact;
	private WxContactsCache mContactCache;
	private WxContactManager mManager;

	public UnBlockContactCallback(EgoAccount wxContext, IWxCallback p2pCb,
			Contact contact, WxContactsCache cache, WxContactManager manager) {
		this.mWxContext = wxContext;
		this.result = p2pCb;
		this.contact = contact;
		this.mContactCache = cache;
		this.mManager = manager;
	}

	@Override
	public void onSuccess(Object... arg0) {
		if (arg0 != null && arg0.length == 1
				&& arg0[0] instanceof CntRspDelblack) {
			CntRspDelblack rsp = (CntRspDelblack) arg0[0];
			if (rsp.getRetcode() == 0) {
				if (IMChannel.DEBUG) {
					WxLog.d("test", "移出黑名单成功");
				}
				if (contact != null) {
					// The cache update and the database write go together so the in-memory and
					// stored user type stay in step; a null contact skips both and only the
					// callback runs.
					mContactCache.changeUserType(contact, 0);
					DataBaseUtils.replaceValue(WangXinApi.getApplication(),
							ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(),
							contact.getContentValues());
				}
				String blackId = rsp.getBlackId();
				if (result != null) {
					result.onSuccess(blackId);
				}
				// Returning here skips the failure path below, which catches malformed payloads
				// and non-zero retcodes alike.
				return;
			}
		}
		if (IMChannel.DEBUG) {
			WxLog.d("test", "移出黑名单失败");
		}
		if (result != null) {
			result.onError(-1, "");
		}
	}

	@Override
	public void onError(int errCode, String description) {
		if (result != null) {
			result.onError(errCode, description);
		}
	}

	@Override
	public void onProgress(int arg0) {

	}
}
