/*
 * Hosts the VoIP engine in an Android service and exposes it to clients through the IIVoipIO
 * binder. onCreate fetches the VoipIO singleton, gives it the account and a handler whose messages
 * arrive in handleMessage, then runs global init. onBind hands out the binder only when that
 * instance exists. The call and answer binder methods arm a single delayed watchdog; if the
 * session has not moved on by the time it fires, the watchdog tears every session down and re-runs
 * engine init with the last saved parameters. Handled engine messages cancel the pending watchdog,
 * and unbinding ends live sessions before stopping the engine.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.voip.VoipPhonyListner;

import java.lang.ref.WeakReference;

public class VoipService extends Service {
	private final String TAG = "VoipService";
	/**
	 * Single account object shared by the engine, binder clients and the watchdog; it is created
	 * in the constructor so it exists before onCreate hands it to the engine.
	 */
	private VoipAccount mVoipAccount = null;
	private IIVoipIOImpl voipImpl = new IIVoipIOImpl();
	/**
	 * Saved by init so the watchdog can re-run engine init with the same settings; it stays null
	 * until a client calls init while the account state is 0.
	 */
	private VoipParam mVoipParam = null;
	private VoipIO mVoipIO = null;
	private Handler mMainHandler = null;
	/**
	 * Written from the anonymous session visitor in clearSessions, which cannot assign a local
	 * variable, and read afterwards to decide whether to wait.
	 */
	private boolean mQuitDalay = false;
	/**
	 * At most one watchdog is pending at a time; protectVoipOP replaces it and handleMessage
	 * cancels it.
	 */
	private VoipOperateRunnable mVoipOperateRunnable = null;
	/**
	 * Holds the service weakly so queued messages do not keep it alive; once the service has been
	 * collected, its messages are dropped.
	 */
	private static  class MyHandler extends Handler{
		private final WeakReference<VoipService> mReference;
		public MyHandler(VoipService s){
			mReference = new WeakReference<VoipService>(s);
		}
		@Override
		public void handleMessage(Message msg) {
			VoipService s = mReference.get();
			if(s != null){
				s.handleMessage(msg);
				super.handleMessage(msg);
			}
		}
	}
	public VoipService() {
		mVoipAccount = new VoipAccount();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Without an engine instance the bind yields no interface, so clients get nothing to call
		// through.
		if (mVoipIO == null) {
			return null;
		}else {
			//初始化手机监听
			VoipPhonyListner.getInstance().listenTelephony(this,this);
			return voipImpl;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		WxLog.d(TAG, "service on unbind");
		// Sessions are ended first, while the engine is still running; clearSessions may block
		// this thread for 1500 ms.
		if (mVoipIO != null) {
			clearSessions();
			mVoipIO.stop();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		WxLog.d(TAG, "onCreate");
		// The handler passed to start is the same one the watchdog is posted on, so engine
		// messages and watchdog runs are processed on one thread.
		mVoipIO = VoipIO.getInstance();
		if (mVoipIO != null) {
			mVoipIO.setIVoipAccount(mVoipAccount);
			mMainHandler = new MyHandler(this);
			mVoipIO.start(mMainHandler);
			mVoipIO.GlobalInit();
		}
	}

	@Override
	public void onDestroy() {
		WxLog.d(TAG, "onDestroy");
		if (mVoipIO != null) {
			try {
				mVoipAccount.clearSession();
			} catch (RemoteException e1) {
				WxLog.w(TAG, e1);
			}
			mVoipIO.GlobalDestroy();
		}
		System.exit(0);
	}

	/**
	 * Message 0 resets the account state to 0, while -2 and -3 both clear the sessions and report
	 * error -2 to the client callback. Other codes change nothing, but every message still cancels
	 * the pending watchdog unless a remote call threw first.
	 */
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:

				mVoipAccount.setVoipState(0);
				break;
			case -3:
			case -2:
				mVoipAccount.clearSession();
				mVoipAccount.getCallback().onError(-2,
						"occurs error when call");
				break;
			default:
				break;
			}
			mMainHandler.removeCallbacks(mVoipOperateRunnable);
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
		}
	}

	/**
	 * Marks the account state 2, then visits every session: sessions with call ID -1 are skipped,
	 * states 1, 2 and 5 are hung up, state 3 is rejected and state 7 gets a disconnect callback.
	 * If any session was acted on, the thread sleeps 1500 ms before all sessions are cleared, so
	 * the caller (onUnbind, or a binder client through killSessions) blocks that long.
	 */
	public void clearSessions() {
		mQuitDalay = false;
		try {
			mVoipAccount.setVoipState(2);
			mVoipAccount.treeSession(new IIVoipHandler() {
				@Override
				public int onSessionHandle(IIVoipSession session) {
					try {
						if (session.getCallID() == -1) {
							return 0;
						}
						if (1 == session.getVoipState()
								|| 2 == session
										.getVoipState()
								|| 5 == session
										.getVoipState()) {
							mVoipIO.hungup(session);
							mQuitDalay = true;
						}

						if (3 == session
								.getVoipState()) {
							mVoipIO.reject(session.getCallID());
							mQuitDalay = true;
						}
						
						if (7 == session.getVoipState()) {
							mVoipAccount.getCallback().onDisconnect(session, true);
							mQuitDalay = true;		
						}
					} catch (RemoteException e) {
						WxLog.w(TAG, e);
					}
					return 0;
				}

			});
			if (mQuitDalay) {
				Thread.sleep(1500);
			}
			mVoipAccount.clearSession();
		} catch (RemoteException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e) {
			WxLog.w(TAG, e);
		}
	}

	private class IIVoipIOImpl extends IIVoipIO.Stub {

		@Override
		public int call(IIVoipAccount account, IIVoipSession session)
				throws RemoteException {
			// A reserved value of 1 skips dialling but still returns 0; otherwise the URI is sip:,
			// then the converted peer ID, then @ and the account's VoIP server.
			if (account.getReserved() != 1) {
				// 发送呼叫邀请
				String sipUri = "sip:"
						+ mVoipIO.native_Convert(0,
								session.getPeerID()) + "@"
						+ account.getVoipServer();
				// The 10000 ms watchdog records state 2, whose rule checks that the session got a
				// call ID from the server.
				session.setVoipState(1);
				protectVoipOP(session.getPeerID(), session.getCallID(),
						2, 10000);
				mVoipIO.call(session, sipUri);
			}
			return 0;
		}

		@Override
		public int sendDTMF(IIVoipAccount account, IIVoipSession session,
				String dtmf) throws RemoteException {
			return mVoipIO.sendDTMF(session.getCallID(), dtmf);
		}

		@Override
		public int reject(IIVoipAccount account, IIVoipSession session)
				throws RemoteException {
			// Rejects by call ID, then clears every session on the account, not only this one.
			mVoipIO.reject(session.getCallID());
			account.clearSession();
			return 0;
		}

		@Override
		public int transactData(IIVoipAccount account, String data)
				throws RemoteException {
			mVoipIO.transactMSG(data);
			return 0;
		}

		@Override
		public int hungup(IIVoipAccount account, IIVoipSession session)
				throws RemoteException {
			return mVoipIO.hungup(session);
		}

		@Override
		public int answer(IIVoipAccount account, IIVoipSession session)
				throws RemoteException {
			// The watchdog records the session's current state; only states 2, 3 and 6 are checked
			// when it fires, so answering from any other state arms a watchdog that never acts.
			protectVoipOP(session.getPeerID(), session.getCallID(),
					session.getVoipState(), 10000);
			return mVoipIO.answer(session.getCallID());
		}

		@Override
		public IIVoipAccount getVoipAccout() throws RemoteException {
			return mVoipAccount;
		}

		@Override
		public int setVolume(float volume, int type) throws RemoteException {
			mVoipIO.setVolume(volume, type);
			return 0;
		}

		@Override
		public void killSessions() throws RemoteException {
			clearSessions();
		}

		@Override
		public int getPhonyState() throws RemoteException {
			return VoipPhonyListner.getInstance().getPhonyState();
		}

		@Override
		public int mute(int type) throws RemoteException {
			mVoipIO.setMute(type);
			return 0;
		}

		@Override
		public int unMute(int type) throws RemoteException {
			mVoipIO.setUnmute(type);
			return 0;
		}

		@Override
		public int init(IIVoipAccount account, VoipParam param)
				throws RemoteException {

			// Only an account in state 0 is initialised, and setting it to 1 turns repeat calls
			// into no-ops that still return 0. The IDs are converted before they go into param,
			// and param is kept for the watchdog's re-init.
			if (account.getVoipState() == 0) {
				mVoipParam = param;
				account.setVoipState(1);
				String sipID = mVoipIO.native_Convert(0,
						account.getSelfID());
				String sipDisplay = mVoipIO.native_Convert(0,
						account.getSelfDisplayName());
				param.setUserID(sipID);
				param.setUserDspName(sipDisplay);
				param.setUserPwd(account.getSelfPassword());
				WxLog.d(TAG,"account.getSelfID():"+account.getSelfID()+" sipID:"
				+sipID+" sipDisplay:"+sipDisplay);
				mVoipIO.init(account, param, account);
			}
			return 0;
		}

	};

	/**
	 * Watchdog that, when it fires, compares the session for peerID against the call ID and state
	 * recorded when it was armed.
	 */
	class VoipOperateRunnable implements Runnable {
		private String peerID;
		private int currCallID;
		private int currCallState;

		public void setPeerID(String peerID) {
			this.peerID = peerID;
		}

		public void setCurrCallID(int currCallId) {
			this.currCallID = currCallId;
		}

		public void setCurrCallState(int currCallState) {
			this.currCallState = currCallState;
		}

		@Override
		public void run() {
			try {
				boolean isProcessFail = false;
				String failedMessage = "";
				IIVoipSession s = mVoipAccount.getSessionByPeerID(peerID, false);
				if (s != null) {
					int sessionState = s.getVoipState();
					int sessionCallID = s.getCallID();

					// A recorded ID of -1 matches any session; a different non-negative ID means
					// another call now owns the peer, and nothing is done.
					if (currCallID == -1
							|| currCallID == sessionCallID) {

						// Example: call arms state 2 with call ID -1; if the session's call ID is
						// still -1 after 10000 ms, the call counts as failed.
						if (currCallState == 2){
							if (sessionCallID == -1) {
								isProcessFail = true;
								failedMessage =  "call ";
								WxLog.e(TAG,
										"call error:doesn't received reponse of server."
												+ currCallID + " "
												+ sessionCallID);
							}
						}
						else if (currCallState == 3) {
							// A session state of 3 or lower means the answer or reject has not
							// moved the session on.
							if (sessionState <= 3) {
								isProcessFail = true;
								failedMessage = "answer or reject";
								WxLog.e(TAG,
										"answer or reject error:doesn't received reponse of server."
												+ currCallID + " "
												+ sessionCallID);
							}
						}
						else if (currCallState == 6) {
							if (s != null
									&& sessionState != 0) {
								isProcessFail = true;
								failedMessage = "dis ";
								WxLog.e(TAG,
										"dis error:doesn't received reponse of server."
												+ currCallID + " "
												+ sessionCallID);
							}
						}
						else {
							isProcessFail = false;
						}

						// Recovery sets the account state to 0, hangs up states 5 and 2, rejects
						// state 3, reports error -6 naming the operation, and clears the sessions.
						// It then destroys the engine and, after sleeping 1000 ms on the handler
						// thread, re-runs init with the saved param.
						if (isProcessFail) {
							mVoipAccount.setVoipState(0);
							mVoipAccount.treeSession(new IIVoipHandler() {
								@Override
								public int onSessionHandle(IIVoipSession session) {
									try {
										if (session.getCallID() == -1) {
											return 0;
										}
										if (5 == session
												.getVoipState()
												|| 2 == session
														.getVoipState()) {
											mVoipIO.hungup(session);
											WxLog.w(TAG,
													"hangup all session");
										}

										if (3 == session
												.getVoipState()) {
											mVoipIO.reject(session.getCallID());
											WxLog.w(TAG,
													"reject all session");
										}
									} catch (RemoteException e) {
										WxLog.w(TAG, e);
									}
									return 0;
								}

							});

							mVoipAccount
									.getCallback()
									.onError(
											-6,
											failedMessage + "timeout when sip operate, restart voip service");
							mVoipAccount.clearSession();
							mVoipIO.destroy();
							Thread.sleep(1000);
							mVoipIO.init(mVoipAccount, mVoipParam,
									mVoipAccount);
						}
					}
				}

			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			} catch (NullPointerException e) {
				WxLog.w(TAG, e);
			} catch (InterruptedException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	/**
	 * Cancels any pending watchdog and posts a new one on the main handler after protectTime ms,
	 * so only the latest operation is guarded.
	 */
	private void protectVoipOP(String peerID, int currCallID,
			int currCallSession, int protectTime) {
		mMainHandler.removeCallbacks(mVoipOperateRunnable);
		mVoipOperateRunnable = null;
		mVoipOperateRunnable = new VoipOperateRunnable();
		mVoipOperateRunnable.setCurrCallID(currCallID);
		mVoipOperateRunnable.setCurrCallState(currCallSession);
		mVoipOperateRunnable.setPeerID(peerID);
		mMainHandler.postDelayed(mVoipOperateRunnable, protectTime);
	}
}
