/*
 * Wraps a native network layer for one login session. Login, logout, relogin and allot-URL calls
 * pass through to native methods. Native-side events (login success or failure, reconnect success,
 * kick-off, pushed actions) reach private methods that update the state and forward to the
 * registered IIMCallbackService. The state moves among IDLE, LOGINING and LOGINED under
 * mStateLock, and it decides whether a login starts, is answered from cached results, or first
 * logs out the current user. It also decides whether pushed actions and reply payloads are
 * delivered.
 */
package com.alibaba.mobileim.inetservice;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfForcedisconnect;

import java.util.UUID;

/**
 * 网络服务底层功能封装
 */
public final class InetIO {
	public static final String TAG = "InetIO";
	// 进程启动时生成的随机ID，登录时传给native层
	private static final String gInstallUUID = UUID.randomUUID().toString();
	
	/**
	 * Prefixed to the user id in login when stamp is 0 or 0x80.
	 */
	public static final String SITE = "cnhhupan";
	
	static final int IDLE = 0;
	static final int LOGINING = 1;
	static final int LOGINED = 2;
	IIMCallbackService callbackService = null;
	/**
	 * Guarded by mStateLock rather than this; wherever both monitors are taken, this is acquired
	 * before mStateLock.
	 */
	private Integer mState = IDLE;
	private final Object mStateLock = new Object();
	/**
	 * mParam holds the eight strings of the last successful login, with index 0 being the user id
	 * that login compares against; loginFail and logout clear it.
	 */
	String[] mParam, mLoginsrvs;
	long mSrvtime, mLocaltime, mSuccessTime;
	/**
	 * Set while a relogin is pending so further relogin calls are ignored; cleared by
	 * loginSuccess, loginFail, reconnLoginSuccess and logout.
	 */
	private boolean mRelogining;

	private static InetIO mInetIO;

	private InetIO() {
	}

	public static InetIO getInstance() {
		if (mInetIO == null)
			mInetIO = new InetIO();
		return mInetIO;
	}

	/**
	 * Used only by login to post the cached-success replay; without it, a repeated same-user login
	 * returns with no callback at all.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	void setServiceObj(IIMCallbackService obj) {
		Log.w(TAG, "setServiceObj:" + obj);
		callbackService = obj;
	}

	public IIMCallbackService getServiceObj() {
		return callbackService;
	}

	/**
	 * The user payload becomes null unless the state is LOGINED when the reply arrives, so replies
	 * after logout or kick-off carry no data; param itself is never forwarded.
	 */
	public void responseSuccessWrapper(int id, byte[] param,
			byte[] userparam, IIMAsyncCallback cb) {
		byte[] errparam;
		synchronized (mStateLock) {
			if (mState != LOGINED) {
				errparam = null;
			} else {
				errparam = userparam;
			}
		}
		try {
			cb.ResponseSuccess(id, errparam);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public synchronized void responseFailWrapper(int id, int errno,
			byte[] param, IIMAsyncCallback cb) {
		try {
			Log.i(TAG, "responseFailWrapper, errcode:" + errno);
			cb.ResponseFail(id, errno, param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushed actions are dropped unless LOGINED. A command equal to android.R.id.hint is unpacked
	 * as an ImNtfForcedisconnect and handled as a kick-off, which sets IDLE; any other command
	 * goes to the callback service if one is set.
	 */
	private synchronized void doAction(int cmd, byte[] param)
			throws RemoteException {
		synchronized (mStateLock) {
			if (mState != LOGINED) {
				return;
			}
		}
		try {
			if (cmd == android.R.id.hint) {
				ImNtfForcedisconnect kickOff = new ImNtfForcedisconnect();
				kickOff.unpackData(param);
				logonKickedOff(kickOff.getType(), kickOff.getIp(),
						kickOff.getRemark());
			} else {
				if (callbackService != null)
					callbackService.doAction(cmd, param);
			}
		} catch (DeadObjectException e) {
			// 远程端abort了
		}
	}

	private void saveLoginSuccessInfo(String[] param, String[] aaaloginsrvs,
			long aaaaververif, long localtime, long onlinestamp) {
		mParam = param;
		mLoginsrvs = aaaloginsrvs;
		mSrvtime = aaaaververif;
		mLocaltime = localtime;
		mSuccessTime = onlinestamp;
	}

	/**
	 * Caches the result before notifying so a later same-user login can replay it; when a callback
	 * service is set, param must hold at least eight entries or the call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void loginSuccess(String[] param, String[] aaaloginsrvs,
			long aaaaververif, long onlinestamp) throws RemoteException {
		synchronized (mStateLock) {
			mState = LOGINED;
		}
		mRelogining = false;
		// Local time is elapsedRealtime at success, stored next to the value passed as
		// aaaaververif.
		mLocaltime = SystemClock.elapsedRealtime();
		saveLoginSuccessInfo(param, aaaloginsrvs, aaaaververif, mLocaltime,
				onlinestamp);
		if (callbackService != null) {
			callbackService.loginSuccess(param[0], param[1], param[2],
					aaaloginsrvs, param[3], param[4], param[5], aaaaververif,
					mLocaltime, param[6], param[7], onlinestamp);
		}
	}

	private void loginFail(String userid, int errno, String err, String domain,
			String peer, String node, String path) throws RemoteException {
		synchronized (mStateLock) {
			mState = IDLE;
		}
		mRelogining = false;
		// Clearing the cache stops a later login from replaying a stale success.
		mParam = null;
		if (callbackService != null) {
			callbackService.loginFail(userid, errno, err, domain, peer, node,
					path);
		}
	}

	private void logonKickedOff(byte kickoff, String peer, String extraInfo)
			throws RemoteException {
		synchronized (mStateLock) {
			mState = IDLE;
		}
		if (callbackService != null)
			callbackService.logonKickedOff(kickoff, peer, extraInfo);
	}

	private void reconnLoginSuccess() throws RemoteException {
		synchronized (mStateLock) {
			mState = LOGINED;
		}
		mRelogining = false;
		if (callbackService != null)
			callbackService.reconnLoginSuccess();
	}

	private void doLogining() throws RemoteException {
		if (callbackService != null)
			callbackService.doLogining();
	}

	/**
	 * Example: logged in as "a", login("a") posts a replay of the cached success and returns;
	 * login("b") logs out, goes IDLE and proceeds to nlogin; while LOGINING, any login returns
	 * without a native call.
	 */
	public synchronized void login(final String userid, final String pwd,
			final int stamp, final String cip, final String appkey,
			final String appli) {
		Log.w("TODO", "native code will deal with logindId prefix. mState:" + mState);
		synchronized (mStateLock) {
			if (mState == LOGINED && mParam != null && mParam[0] != null
					&& userid.equals(mParam[0])) {
				if (mHandler != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Rechecked inside the posted task because logout may clear mParam
							// before it runs.
							if (callbackService != null && mParam != null) {
								try {
									Log.i(TAG,
											"fake login, loginSuccess callback. loginId="
													+ userid + " mParam[0]:"
													+ mParam[0]);
									callbackService.loginSuccess(mParam[0],
											mParam[1], mParam[2], mLoginsrvs,
											mParam[3], mParam[4], mParam[5],
											mSrvtime, mLocaltime, mParam[6],
											mParam[7], mSuccessTime);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					});
				return;
			}
			if (mState == LOGINED) {
				Log.i(TAG, "mState = LOGINED, but not id. so logout and login.");
				mState = IDLE;
				// logout takes both monitors again, which is allowed because Java monitors are
				// reentrant; it calls nlogout and leaves the state IDLE.
				logout();
			}
			if (mState != IDLE)
				return;
			mState = LOGINING;
		}

		String id = userid;
		// Example: stamp 0 with userid "u1" sends SITE followed by "u1"; any other stamp sends the
		// id unchanged.
		if (stamp == 0 || stamp == 0x80) {
			id = SITE + id;
		}
		Log.i(TAG, "nlogin:" + id + " *** " + stamp + " " + cip);
		// An empty cip reaches native as null.
		nlogin(id, pwd, stamp, TextUtils.isEmpty(cip) ? null : cip, appkey,
				appli, gInstallUUID);
	}

	public synchronized void logout() {
		Log.i(TAG, "logout");
		mRelogining = false;
		mParam = null;
		nlogout();
		synchronized (mStateLock) {
			mState = IDLE;
		}
	}

	public synchronized void relogin() {
		if (mRelogining)
			return;
		mRelogining = true;
		synchronized (mStateLock) {
			// The state is handed to native while mStateLock is held, so it cannot change during
			// the call.
			nrelogin(mState);
		}
	}

	/**
	 * Sets IDLE without calling native, clearing the cached login, or clearing the relogin flag.
	 */
	public void reset() {
		synchronized (mStateLock) {
			mState = IDLE;
		}
	}

	public synchronized void setAllotUrl(String url) {
		nsetAllotUrl(url);
	}

	private native void nlogin(String userid, String pwd, int stamp,
			String cip, String appkey, String appli, String installId);

	private native void nlogout();

	public native void nasyncCall(int cmd, byte[] param, int options,
			IIMAsyncCallback cb);

	private native void nrelogin(int iidlestate);

	public native void nsetDevtype(byte devtype);

	public native void nsetOstype(String ostype);

	public native void nsetOsver(String osver);

	public native void nsetCliVersion(String cliver);

	public native void nsetAllotUrl(String url);

}
