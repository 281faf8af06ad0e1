/*
 * Runs every command to the native VoIP engine on one background HandlerThread and turns engine
 * events into session and account state changes plus callback calls. start must run first, because
 * every other method posts a Runnable to mViopHandler, which start creates; the single queue keeps
 * commands and events in the order they were posted. Results that callers cannot wait for go back
 * as messages on mMainHandler: -2 when a call fails, -3 when a hangup fails, and 0 after destroy.
 * While a call rings or is established, a sampler runs every 3000 ms, compares RTP packet counts
 * and hangs up a stalled call. The sampler and hungup both rely on mIVoipAccount, which
 * setIVoipAccount provides.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.system.manager.UpdateUitls;
import com.alibaba.mobileim.ui.voip.VoipPhonyListner;
import com.alibaba.mobileim.ui.voip.util.VoipDefine;
import com.alibaba.mobileim.ui.voip.event.SipEventAlerting;
import com.alibaba.mobileim.ui.voip.event.SipEventCommon;
import com.alibaba.mobileim.ui.voip.event.SipEventConnecting;
import com.alibaba.mobileim.ui.voip.event.SipEventDisconnect;
import com.alibaba.mobileim.ui.voip.event.SipEventEstablished;
import com.alibaba.mobileim.ui.voip.event.SipEventRegistration;
import com.alibaba.mobileim.ui.voip.event.SipEventTurning;

public class VoipIO {
	public static String TAG = "VOIPIO";
	private static boolean sIsSurrpotVoip = true;

	private Handler mViopHandler;
	private Handler mMainHandler;

	private HandlerThread mThread;
	private IIVoipAccount mIVoipAccount;
	private VoipStatisticRunnable mVoipStatisticRunnable = null;
	private VoipStatistic mVoipStatistic = new VoipStatistic();

	static {
		// The comparison is strict, so a device whose SDK_INT equals
		// VoipDefine.VOIP_ANDROID_MIN_SURPORT counts as unsupported.
		sIsSurrpotVoip = Build.VERSION.SDK_INT > VoipDefine.VOIP_ANDROID_MIN_SURPORT;
	}

	/**
	 * The instance is built even on unsupported devices, and getInstance only hides it; the static
	 * block above runs first because it comes earlier in the source.
	 */
	private static VoipIO sVoipIo = new VoipIO();

	/**
	 * Returns null when VoIP is unsupported, so every caller has to check the result before using
	 * it.
	 */
	public synchronized static VoipIO getInstance() {
		if (sIsSurrpotVoip)
			return sVoipIo;
		return null;
	}

	/**
	 * Must be called before any other instance method, since each of them posts to mViopHandler,
	 * which stays null until this runs.
	 */
	public void start(Handler mainHandler) {
		mThread = new HandlerThread("VoipIOThread");
		mThread.start();
		mViopHandler = new Handler(mThread.getLooper());
		mMainHandler = mainHandler;
	}

	public void stop() {
		// Only queues destroy, so native teardown and the 0 message run after every command
		// already queued.
		destroy();
	}

	public void setIVoipAccount(IIVoipAccount iVoipAccount) {
		mIVoipAccount = iVoipAccount;
	}

	/**
	 * Always cancels the pending sample and resets the loss counter, then, unless isEnd is set,
	 * schedules a fresh sampler 3000 ms out. Every caller invokes it from a Runnable on the VoIP
	 * thread, so the shared mVoipStatisticRunnable field is only touched by that thread.
	 */
	private void sampeStatistic(int callID, boolean isEnd) {
		mViopHandler.removeCallbacks(mVoipStatisticRunnable);
		mVoipStatisticRunnable = null;
		mVoipStatistic.setRxPktLossCount(0);
		if (!isEnd) {
			WxLog.i(TAG, "sampeStatistic: start");
			mVoipStatisticRunnable = new VoipStatisticRunnable();
			mVoipStatisticRunnable.setCallID(callID);
			mViopHandler.postDelayed(mVoipStatisticRunnable, 3000);
		} else {
			WxLog.i(TAG, "sampeStatistic: end");
		}
	}

	/**
	 * Returns 0 right away; the event is handled later on the VoIP thread. The type codes handled
	 * are 0 connecting, 1 alerting, 2 established, 3 disconnect, 8 registration, 10 turning and 12
	 * media started, and any other code is ignored. data is cast unchecked to the event class for
	 * that type.
	 */
	public int onCallback(final IIVoipAccount iVoipAccount, final int type,
			final Object data) {
		mViopHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					switch (type) {
					case 0: { // connecting
						SipEventConnecting sipEventConnecting = (SipEventConnecting) data;
						IIVoipSession session = iVoipAccount.getSessionByCallID(sipEventConnecting.mCallID);

						WxLog.d(TAG, "connecting :" + sipEventConnecting.mCallID);

						// If no session has this callID, every session is cleared and the engine
						// call is hung up with code 200.
						if (session == null) {
							// clear other session
							iVoipAccount.clearSession();

							WxLog.e(TAG, "conn: miss session");
							native_Hungup(sipEventConnecting.mCallID, 200);
							break;
						}

						session.setVoipState(2);
						session.setCallID(sipEventConnecting.mCallID);

						iVoipAccount.setVoipState(3);
						iVoipAccount.getCallback().onConnecting(session);
						break;
					}
					case 1: { // alerting
						SipEventAlerting sipEventAlerting = (SipEventAlerting) data;

						WxLog.d(TAG, "user2user"+sipEventAlerting.mUser2User);
						
						/*
						 * mRemote is either "NAME" <sip:id@domain> or <sip:id@domain>
						 */
						int pos = sipEventAlerting.mRemote == null ? -1 : sipEventAlerting.mRemote.indexOf("sip:");
						// pos below 1 rejects a null remote, a remote with no "sip:", and a remote
						// where "sip:" starts at index 0 with no '<' before it.
						if (pos < 1 || sipEventAlerting.mRemote.length() - 1 < pos) {
							WxLog.e(TAG, "alert: malformed remote");
							native_Reject(sipEventAlerting.mCallID);
							break;
						}
						// pos-1 drops the '<' from the name part, and the end index length()-1
						// drops the closing '>'. For "\"NAME\" <sip:cntaobaoX@d>", pos is 8,
						// remoteName is "\"NAME\" " and remote is "sip:cntaobaoX@d". For
						// "<sip:...>", pos is 1 and remoteName is empty.
						String remoteName = sipEventAlerting.mRemote.substring(0, pos-1);
						String remote = sipEventAlerting.mRemote.substring(pos,	sipEventAlerting.mRemote.length()-1);

						int pos_prefix = remote.indexOf("cntaobao");
						if(pos_prefix < 0){
							WxLog.w(TAG,"alert: this is cnhphone");
							pos_prefix = remote.indexOf("cnhphone");
						}
						int pos_suffix = remote.indexOf("@");
						// Rejects the call when neither prefix is found, or when '@' is missing or
						// comes before the prefix. In the example, pos_prefix is 4 and pos_suffix
						// is 13, which gives targetId "cntaobaoX" and targetDomain "d".
						if (pos_prefix < 0 || pos_suffix < pos_prefix) {
							WxLog.e(TAG, "alert: malformed remote");
							native_Reject(sipEventAlerting.mCallID);
							break;
						}
						String targetId = remote.substring(pos_prefix, pos_suffix);
						String targetDomain = remote.substring(pos_suffix+1);
						
						targetId = native_Convert(1, targetId);
						remoteName = remoteName.trim();
						// Names of three characters or fewer are kept as they are, so an empty
						// name skips the quote stripping and the conversion. "\"NAME\"" has length
						// 6 and becomes NAME.
						if(remoteName.length() > 3){
							// remove the enclosing quotes
							remoteName = remoteName.substring(1, remoteName.length()-1);
							remoteName = native_Convert(1, remoteName);
						}

						remote = "sip:" + targetId + "@" + targetDomain;
						
						int oldState = iVoipAccount.getVoipState();
						// In states 0 and 1 the invite is only logged and dropped, without being
						// rejected.
						if (1 == oldState || 0 == oldState) {
							WxLog.w(TAG, "alert: voipservice hasn't started");
							// Voip service is not started completely
						} else if (5 == oldState) {
							native_Reject(sipEventAlerting.mCallID);
							WxLog.w(TAG, "alert: pushing talk");
						} else {
							if (VoipPhonyListner.getInstance().getPhonyState() != TelephonyManager.CALL_STATE_IDLE) {
								native_Reject(sipEventAlerting.mCallID);
								WxLog.w(TAG, "alert: telephony is not idle");
								break;
							}
							if (3 == oldState) {
								native_Reject(sipEventAlerting.mCallID);
								WxLog.e(TAG, "alert: should't has alerted session, if already has activity session");
								break;
							}
							// A null session is only logged, and the invite is not rejected here.
							IIVoipSession session = iVoipAccount.getSessionByPeerID(targetId, true);
							WxLog.d(TAG, "alert: callID " + sipEventAlerting.mCallID + " " + targetDomain);
							if (session == null) {
								WxLog.e(TAG, "alert: miss session");
								break;
							} else {
								// if session is not idle, should reject last
								// invite
								int callID = session.getCallID();
								// A session that already holds a callID other than -1, or that is
								// not in state 0, is treated as busy, so the new invite is
								// refused.
								if (callID != -1 || 0 != session.getVoipState()) {
									native_Reject(sipEventAlerting.mCallID);
									WxLog.e(TAG, "alert: should't has alerted session, if already has activity session");
									break;
								}
							}

							session.setVoipType(1);
							session.setCallID(sipEventAlerting.mCallID);
							session.setPeerID(targetId, 1, remoteName);
							if (3 != iVoipAccount.getVoipState()) {
								// The sampler starts while the call is still ringing. Its stall
								// hangup only fires in state 5, so if ten stalled samples pass
								// before that, it stops without rescheduling, and case 2 starts it
								// again.
								sampeStatistic(sipEventAlerting.mCallID, false);
								session.setUser2UserData(sipEventAlerting.mUser2User);
								session.setVoipState(3);
								iVoipAccount.setVoipState(3);
								iVoipAccount.setReserved(1);
								iVoipAccount.getCallback().onAlerting(session);
							}
						}

						break;
					}
					case 2: { // establish
						SipEventEstablished sipEventEstablished = (SipEventEstablished) data;

						WxLog.d(TAG, "esta call:" + sipEventEstablished.mCallID);
						IIVoipSession session = iVoipAccount.getSessionByCallID(sipEventEstablished.mCallID);
						if (session == null) {
							// no session for this call, hangup the call
							native_Hungup(sipEventEstablished.mCallID, 200);

							WxLog.e(TAG, "esta: miss session");
							break;
						}

						// Restarting the sampler on establishment resets the loss counter, so
						// stalls counted during ringing do not carry over.
						sampeStatistic(sipEventEstablished.mCallID, false);

						session.setVoipState(5);
						session.setUseP2p(sipEventEstablished.mUseP2p);
						session.setCallID(sipEventEstablished.mCallID);

						iVoipAccount.setVoipState(3);
						iVoipAccount.getCallback().onEstablished(session);
						break;
					}
					case 3: { // disconnecting
						SipEventDisconnect sipEventDisconnect = (SipEventDisconnect) data;

						WxLog.d(TAG, "dis call:" + sipEventDisconnect.mCallID);
						IIVoipSession session = iVoipAccount.getSessionByCallID(sipEventDisconnect.mCallID);

						if (session == null) {

							WxLog.e(TAG, "dis: miss session");
							break;
						}

						// The sampler is stopped before the one-second sleep below. That sleep
						// blocks the whole VoIP queue, and an interrupt there skips every
						// notification for this disconnect.
						sampeStatistic(sipEventDisconnect.mCallID, true);
						
						Thread.sleep(1 * 1000);
						boolean isPlayLocalRecord = false;
						if(!TextUtils.isEmpty(sipEventDisconnect.mPlayLocalTip))
							isPlayLocalRecord = iVoipAccount.getCallback().onPlayLocalRecord(session, sipEventDisconnect.mPlayLocalTip);
						WxLog.w(TAG, "PlayLocalRecord's ret:"+isPlayLocalRecord);
						// The voicemail path applies only when no local record played and either
						// mVoiceMail is 2 or the tip is exactly "voicemail". UpdateUitls.isSDCardReady() then chooses
						// state 7 with onLeaveMessage or state 6 with onDisconnect.
						if(!isPlayLocalRecord &&(sipEventDisconnect.mVoiceMail == 2 || (!TextUtils.isEmpty(sipEventDisconnect.mPlayLocalTip)
							&& sipEventDisconnect.mPlayLocalTip.compareTo("voicemail") == 0))){
							if(UpdateUitls.isSDCardReady()){
								session.setVoipState(7);
								iVoipAccount.getCallback().onLeaveMessage(session);
							} else {
								session.setVoipState(6);
								iVoipAccount.getCallback().onDisconnect(session, false);
							}
						} else {
							session.setVoipState(6);
							iVoipAccount.getCallback().onDisconnect(session, false);
						}

						break;
					}
					case 8: { // register event
						SipEventRegistration sipEventRegistration = (SipEventRegistration) data;

						// Event type 1 marks the account registered (state 2). Type 2 reports
						// error -1, type 5 only logs, and every other type does nothing.
						if (sipEventRegistration.mEventType == 1) {
							iVoipAccount.setVoipState(2);
							WxLog.d(TAG, "regi succ:" + Thread.currentThread().getId());	iVoipAccount.getCallback().onRegisted();

						} else if (sipEventRegistration.mEventType == 2) {
							iVoipAccount.getCallback().onError(-1, "register error");
							
							WxLog.e(TAG, "regi error:" + Thread.currentThread().getId());

						} else if (sipEventRegistration.mEventType == 4) {

						} else if (sipEventRegistration.mEventType == 5) {
							
							WxLog.e(TAG, "regi start:" + Thread.currentThread().getId());
						} else if (sipEventRegistration.mEventType == 6) {

						}
						break;
					}
					case 12: { // media started
						SipEventCommon sipEventCommon = (SipEventCommon) data;
						IIVoipSession session = iVoipAccount.getSessionByCallID(sipEventCommon.mCallID);

						if (session == null) {
							WxLog.e(TAG, "MEDIA STARTED: miss session");
							break;
						}

						WxLog.d(TAG, "MEDIA STARTED :" + sipEventCommon.mCallID);

						// onMediaStarted is only sent when the session is not yet in state 5.
						if (session.getVoipState() != 5) {
							iVoipAccount.getCallback().onMediaStarted(session);
						}
						break;
					}
					case 10: { // turning
						SipEventTurning sipEventTurning = (SipEventTurning) data;

						// The turning payload is handed to the account's transport as a SIP
						// message.
						VoipWXTransport.getTransport(iVoipAccount).sendSipMessage(sipEventTurning.mTurnMSG);

						break;
					}
					}
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				} catch (InterruptedException e) {
					WxLog.w(TAG, e);
				}
			}
		});

		return 0;
	}

	public int call(final IIVoipSession session, final String toTarget) {
		mViopHandler.post(new Runnable() {
			@Override
			public void run() {
				WxLog.d(TAG, "call to " + toTarget + " " + Thread.currentThread().getId());

				int[] ret = null;
				// native_Call returns a pair: index 0 is the result code and index 1 is the engine
				// callID.
				ret = native_Call(toTarget);
				WxLog.d(TAG, "call ret:" + ret[0] + " callID:" + ret[1]);

				// A negative result is reported to the main thread as message -2. Otherwise the
				// session gets the callID that later events are matched against.
				if (ret[0] < 0) {
					Message msg = mMainHandler.obtainMessage(-2);

					mMainHandler.sendMessage(msg);
				} else {
					try {
						session.setCallID(ret[1]);
					} catch (RemoteException e) {
						WxLog.w(TAG, e);
					}
				}
			}
		});
		// The return is always 0; failure only shows up through message -2.
		return 0;
	}

	public int sendDTMF(final int callID, final String DTMF) {
		mViopHandler.post(new Runnable() {
			@Override
			public void run() {
				native_SendDTMF(callID, DTMF);
			}
		});
		return 0;
	}

	public int answer(final int callID) {
		mViopHandler.post(new Runnable() {
			@Override
			public void run() {
				WxLog.d(TAG, "answer call:" + callID);

				native_Answer(callID);
			}
		});
		return 0;
	}

	/**
	 * The sampler is cancelled on the VoIP thread, just before the reject runs.
	 */
	public void reject(final int callID) {
		mViopHandler.post(new Runnable() {
			@Override
			public void run() {
				sampeStatistic(callID, true);
				WxLog.d(TAG, "reject call:" + callID);

				native_Reject(callID);
			}
		});
	}

	public int hungup(final IIVoipSession session) {
		int callID = 0;
		try {
			// The callID is read here only so that -1 can be returned at once when the session
			// cannot be reached. The Runnable reads it again when it runs.
			callID = session.getCallID();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					int callID = session.getCallID();
					sampeStatistic(callID, true);

					WxLog.d(TAG, "hungup callID " + callID);

					int ret = native_Hungup(callID, 200);

					// clear info
					if (session.getVoipState() == 1) {
						// A session still in state 1 is cleared from the account after the hangup.
						mIVoipAccount.clearSession();
					}

					WxLog.d(TAG, "hungup ret " + ret);

					// A negative engine result is sent to the main thread as message -3.
					if (ret < 0) {
						Message msg = mMainHandler.obtainMessage(-3);

						mMainHandler.sendMessage(msg);
					}
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}

			}
		});
		return 0;
	}

	public int transactMSG(final String txData) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {

				native_TransactMsg(txData);
			}
		});
		return 0;
	}

	/**
	 * Because this is queued like every other command, all commands posted earlier still reach the
	 * engine before native_Destroy.
	 */
	public void destroy() {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {

				WxLog.d(TAG, "destroy " + Thread.currentThread().getId());
				native_Destroy();

				Message msg = mMainHandler.obtainMessage(0);

				mMainHandler.sendMessage(msg);
			}
		});
	}

	public void setVolume(final float volume, final int callID) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {

				native_SetVolume(volume, callID);
			}
		});

	}

	public void setMute(final int callID) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				WxLog.i(TAG, "setMute");
				native_Mute(callID);
			}
		});
	}

	public void setUnmute(final int callID) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				WxLog.i(TAG, "setUnmute");
				native_Unmute(callID);
			}
		});
	}
	
	public void GlobalInit() {
		// Posted to the same queue, so it stays in order with init and destroy.
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				native_GlobalInit();
			}
		});
	}
	
	public void GlobalDestroy() {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				native_GlobalDestroy();
			}
		});
	}

	/**
	 * @param iVoipAccount
	 */
	public void init(final IIVoipAccount iVoipAccount, final Object objParam,
			final Object objCallBack) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				WxLog.d(TAG, "register " + Thread.currentThread().getId());

				// The account moves to state 2 whatever ret is; registration results also arrive
				// later as type 8 events through onCallback.
				int ret = native_Init(objParam, objCallBack);

				WxLog.d(TAG, "register ret:" + ret);

				try {
					iVoipAccount.setVoipState(2);
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
			}
		});

	}

	/**
	 * The caller's object is only filled when the posted Runnable runs, not before this method
	 * returns.
	 */
	public void GetStatistic(final int callID, final VoipStatistic voipStatistic) {
		mViopHandler.post(new Runnable() {

			@Override
			public void run() {
				native_GetStatistic(callID, voipStatistic);
			}

		});
	}

	/**
	 * mVoipStatistic in the outer class holds the previous sample and the running loss count, and
	 * every run compares a fresh sample against it.
	 */
	class VoipStatisticRunnable implements Runnable {

		private int mCallID;

		public void setCallID(int callID) {
			mCallID = callID;
		}

		public void run() {
			VoipStatistic voipStatistic = new VoipStatistic();
			native_GetStatistic(mCallID, voipStatistic);
			// An unchanged RTP packet count adds one to the loss count; a changed count sets the
			// new sample's loss count to 0.
			if (voipStatistic.getRtpPktCount() - mVoipStatistic.getRtpPktCount() != 0) {
				voipStatistic.setRxPktLossCount(0);
			} else {
				int lossCount = mVoipStatistic.getRxPktLossCount();
				mVoipStatistic.setRxPktLossCount(++lossCount);
			}
			WxLog.i(TAG, "voipStatistic.getRtpPktCount() = " + voipStatistic.getRtpPktCount()
					+ " mVoipStatistic.getRtpPktCount()=" + mVoipStatistic.getRtpPktCount());
			WxLog.i(TAG, "mVoipStatistic.getRxPktLossCount() = " + mVoipStatistic.getRxPktLossCount());
			// At one run every 3000 ms, ten counted samples take at least about 30 s from when the
			// sampler starts. At that point an established call gets error -7 and is hung up, and
			// no further run is scheduled.
			if (mVoipStatistic.getRxPktLossCount() >= 10) {
				try {
					IIVoipSession session = mIVoipAccount.getSessionByCallID(mCallID);
					if (session != null && session.getVoipState() == 5) {
						WxLog.w(TAG, "VoipStatistic: not coming pkt, hangup voip");
						mIVoipAccount.getCallback().onError(-7, "not coming pkt, hangup voip");
						// hungup posts its work, so the hangup runs after this run ends, and its
						// sampeStatistic call cancels the sampler.
						hungup(session);
					}
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
			} else {
				try {
					mIVoipAccount.getCallback().onLossStatistic(null, voipStatistic);
					voipStatistic.copy(mVoipStatistic);
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
				// Reschedules through the field, which only VoIP-thread code changes, so a sampler
				// replaced by sampeStatistic is the one that runs next.
				mViopHandler.postDelayed(mVoipStatisticRunnable, 3000);
			}

		}
	}

	/**
	 * Every private native below that this class calls is invoked from a Runnable on the VoIP
	 * thread.
	 */
	private native int native_Init(Object param, Object callback);
	private native int[] native_Call(String to);
	private native int native_GlobalInit();
	private native void native_GlobalDestroy();
	private native int[] native_CustomCall(String to, String Id);
	private native void native_Answer(int callID);

	private native void native_Reject(int callID);

	/**
	 * Every hangup in this class passes code 200.
	 */
	private native int native_Hungup(int callID, int code);

	private native int native_SendDTMF(int callID, String dtmf);

	private native int native_Record(String fileName);

	private native int native_SetVolume(float volume, int callID);

	private native int native_SendMsg(String peerID, String msg);

	private native void native_Destroy();

	private native int native_Mute(int callID);

	private native int native_Unmute(int callID);

	private native void native_Dump();

	private native int native_GetStatistic(int callID, Object obj);

	private native void native_call_update(int iscall);
	
	private native int native_TransactMsg(String txData);

	/**
	 * Public, unlike the others, so code outside this class can call it on any thread. The
	 * alerting handler passes 1 as the first argument.
	 */
	public native String native_Convert(int iscall,String to);
}
