/*
 * Receives VoIP signalling callbacks from the IM channel, drops repeated messages through a small
 * LRU cache, and routes the rest to VoipManager. onVoipTransport unpacks the payload on the main
 * thread. It then either forwards the SIP message to the bound voip account or asks VoipManager to
 * start its server. onVoipChannel acts on the message type: greeting, precall or anything else
 * each leads to an offline notification. Greeting and precall notifications are delayed by 3 s on
 * the main-thread Handler. All three entry points share one duplicate check keyed by message id,
 * so the same id and string seen through different paths also counts as a repeat.
 */
package com.alibaba.mobileim.ui.voip;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IVoipTransport;
import com.alibaba.mobileim.channel.itf.voip.VoipMessage;
import com.alibaba.mobileim.channel.itf.voip.VoipMessageBody;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;

public class VoipTransport implements IVoipTransport {
	private static final int MAX_CACHE_SIZE = 10;
	/**
	 * The default size of each entry is 1, so at most 10 message ids are kept; an id becomes
	 * acceptable again once 10 newer ids have evicted it.
	 */
	private LruCache<Long, String> mLruVoipTrspCache = new LruCache<Long, String>(MAX_CACHE_SIZE);
	/**
	 * The Handler uses the main Looper, so every posted runnable runs on the UI thread whichever
	 * thread delivered the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean onVoipTransport(final long msgId, final String TsNameDetail, final String content) {
		if (!checkVoipTspAvail(msgId, TsNameDetail)) {
			return false;
		} 

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Work is done only on SDK levels above 9 and when the VoIP state is not -1;
				// otherwise the posted runnable does nothing.
				if (Build.VERSION.SDK_INT > 9 && -1 != VoipManager.getInstance().getVoipSate()) {
					IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if (null == account || VoipConfig.getInstance().isKillVOIP()) {
                    	return;
                    }

                    if (VoipConfig.getInstance().isAutoOPEN()) {
                    	VoipConfig.getInstance().setCallOPEN(true);
                    }

                    VoipMessageBody voipMsgBody = new VoipMessageBody();
                    voipMsgBody.unpackData(content);

                    IIVoipAccount iiva = VoipManager.getInstance().getVoipAccout(account.getWXContext());
                    // In the else branch, the unpacked SIP message is not forwarded. VoipManager
                    // only starts its server, and only when countDisUnBind returns true.
                    if (iiva != null) {
                    	VoipManager.getInstance().clearDisUnBind();
                        VoipManager.getInstance().transact(iiva, voipMsgBody.getSipMsg());
                    } else {
                    	if (VoipManager.getInstance().countDisUnBind()) {
                    		WxLog.w("voipInvite", "initServer");
                    		if (IMChannel.DEBUG)
								NotificationUtils.showToast("coming voip call", WangXinApi.getApplication());
                    		VoipManager.getInstance().initServer(account.getWXContext());
                    	}
					}
				}
			}
		});
		
		// Returns true once the message passes the duplicate check, even though the posted
		// runnable may later bail out.
		return true;
	}

	@Override
	@Deprecated
	public boolean onVoipPrecall(long msgId, String line, String TsNameDetail, boolean needNotify, boolean bind) {
		WxLog.d("VoipTransport", "preCall "+ TsNameDetail);
		if(line ==null){
			return false;
		}
		String userId = AccountUtils.tbIdToHupanId(line);
		// The duplicate key here is the line, not TsNameDetail.
		if (!checkVoipTspAvail(msgId, line)) {
			return false;
		} else if (-1 == VoipManager.getInstance().getVoipSate()) {
						return false;
		}

		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (null == account || VoipConfig.getInstance().isKillVOIP()) {
		return false;
		}

		if (VoipConfig.getInstance().isAutoOPEN()) {
		VoipConfig.getInstance().setCallOPEN(true);
		}

		// The offline notice is sent only when notification is requested and bind is false, using
		// code 50, the same code as the expired-precall path in onVoipChannel.
		if (needNotify && !bind) {
		VoipManager.getInstance().notifyOffVoip(userId, account.getWXContext().getID(), userId,
		0, 50, TsNameDetail);
		}
		return true;
	}

	/**
	 * A message counts as repeated only when both the id and the string match the cached pair.
	 * Example: (7, "a") is accepted and cached; a second (7, "a") returns false; (7, "b") returns
	 * true and replaces the cached value with "b".
	 */
	private boolean checkVoipTspAvail(long msgId, String TsNameDetail) {
		if (null != mLruVoipTrspCache) {
			//此处是为了过滤掉重复插入的关于呼叫的消息存在
			String cached = mLruVoipTrspCache.get(msgId);
			if (null != cached && TsNameDetail.equals(cached)) {
				return false;
			}
			mLruVoipTrspCache.put(msgId, TsNameDetail);
		}
		return true;
	}

	@Override
	public boolean onVoipChannel(long msgId, String line, String msgContent, boolean shouldNotify, VoipMessage voipMsg) {
		// The account is checked before the duplicate cache, so a message that arrives with no
		// account is not recorded and can pass later.
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account == null) {
			return false;
		}
		
		final String fromUserID = AccountUtils.tbIdToHupanId(line);
		if (checkVoipTspAvail(msgId, line)) {
			// A greeting sends a code 53 notice 3000 ms later on the main thread and is reported
			// as handled.
			if (voipMsg.getType().compareTo("voipgreeting") == 0) {
				final IWangXinAccount greetingAccount = account;
				final String content = msgContent;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VoipManager.getInstance().notifyOffVoip(fromUserID, greetingAccount.getWXContext().getID(),
								fromUserID, 0, 53, content);
					}
				}, 3000);

				return true;
			} else if (voipMsg.getType().compareTo("precall") == 0) {
				if (shouldNotify && VoipConfig.getInstance().isVoipOpen()) {
					// An expired precall is checked against the server time converted to seconds.
					// It queues a code 50 notice and then still goes through the state checks
					// below.
					if (!(voipMsg.isValid(account.getWXContext().getServerTime() / 1000))) {
						final String content = msgContent;
						final IWangXinAccount accNow = account;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								VoipManager.getInstance().notifyOffVoip(fromUserID, accNow.getWXContext().getID(),
										fromUserID, 0, 50, content);
							}
						}, 3000);
					}
				}

				// A precall returns true only when the VoIP state is not -1 and VoIP is not
				// killed.
				if (-1 == VoipManager.getInstance().getVoipSate()) {
					return false;
				}

				if (VoipConfig.getInstance().isKillVOIP()) {
					return false;
				}

				if (VoipConfig.getInstance().isAutoOPEN()) {
					VoipConfig.getInstance().setCallOPEN(true);
				}

				return true;
			} else {
				// Any other type sends a code 54 notice at once but still falls through and
				// returns false.
				VoipManager.getInstance().notifyOffVoip(fromUserID, account.getWXContext().getID(), fromUserID, 0,
						54, msgContent);
			}
		}
		// Repeats, and every type other than an accepted greeting or precall, return false.
		return false;
	}

}
