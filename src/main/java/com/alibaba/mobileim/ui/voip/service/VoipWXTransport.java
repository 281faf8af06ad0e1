/*
 * Sends SIP payloads over the IM channel by wrapping them in a forward message addressed to a
 * fixed SIP proxy ID. One shared instance exists, and getTransport swaps in the caller's account
 * before returning it. sendSipMessage therefore uses whichever account was set last.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

public class VoipWXTransport {
	private static final String TAG = "VoipWXTransport";
	private static final String WX_SIP_PRX = "cntaobaowangxinsipprx";
	private static VoipWXTransport sTransport = new VoipWXTransport();
	private IIVoipAccount mVoipAccount = null;

	private VoipWXTransport() {
	}

	private void setTransport(IIVoipAccount account) {
		mVoipAccount = account;
	}

	public synchronized static VoipWXTransport getTransport(IIVoipAccount account) {
		sTransport.setTransport(account);
		return sTransport;
	}

	/**
	 * False for a null account or a failed status check. An exception during the check leaves
	 * it true.
	 */
	private boolean isvalideReq(IEgoAccount account) {
		boolean flag = true;
		if (account != null) {
			try {
				if (!WXType.WXLoginState.success
						.equals(WXType.WXLoginState.valueOf(
								account.getLoginState()))) {
					flag = false;
				}
			} catch (RuntimeException e) {
				WxLog.w(TAG, e);
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 透传消息
	 */
	public int sendSipMessage(String content) {
		int ret = -1;
		ImReqFwdMsg reqLogin = new ImReqFwdMsg();
		IEgoAccount account = null;
		try {
			account = mVoipAccount.getWXContext();
			if (account == null) {
				return ret;
			} else if (account.getId() == null) {
				return ret;
			}
			reqLogin.setFromId(account.getId());

		} catch (RemoteException e1) {
			// If fetching the context fails, account stays null, so the validity check below fails
			// and -1 is returned.
			e1.printStackTrace();
		}
		reqLogin.setMsgId(WXUtil.getUUID());
		reqLogin.setToId(WX_SIP_PRX);
		reqLogin.setCmd(ImReqFwdMsg.SIP_CMD_SEND);
		reqLogin.setContent(content);

		if (!isvalideReq(account)) {
			WxLog.d(TAG, "reqSendMessage invalid");
		} else {
			try {
				mVoipAccount.getIInetIO().asyncCall(account, ImReqFwdMsg.CMD_ID,
						reqLogin.packData(), 10,
						2, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(),
						0, false, null);
			} catch (Exception e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
			}
			WxLog.i(TAG, "reqSendMessage");
			ret = 0;
		}
		return ret;
	}
}
