/*
 * Wraps an IIVoipIO remote interface so that callers get plain return values instead of
 * RemoteException. Each method forwards to the wrapped object. On RemoteException it logs a
 * warning and returns a fixed fallback: -1 for call, sendDTMF, reject, hungup and answer; 0 for
 * getPhonyState, setMute and setUnmute; null for getVoipAccount. The void methods simply return
 * after logging.
 */
package com.alibaba.mobileim.ui.voip;

import android.os.RemoteException;

import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipIO;
import com.alibaba.mobileim.ui.voip.service.IIVoipSession;
import com.alibaba.mobileim.ui.voip.service.VoipParamExt;

public class VoipIOProxy{
	private  static final String TAG = VoipIOProxy.class.getSimpleName();

	//Value----------------------------------------------------------------
	private IIVoipIO mVoipIO = null;

	//Default----------------------------------------------------------------
	public VoipIOProxy(IIVoipIO iivoipIO) {
		// Nothing checks for null here. Every method dereferences mVoipIO and catches only
		// RemoteException, so a null wrapped object surfaces as a NullPointerException in the
		// caller.
		mVoipIO = iivoipIO;
	}
	
	//Function----------------------------------------------------------------
	public int call(IIVoipAccount account, IIVoipSession session) {
		try {
			mVoipIO.call(account, session);
			// Success is reported as the constant 3, whatever the remote call did, because its
			// result is not read; this applies to call, reject, hungup and answer alike.
			return 3;
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return -1;
	}
	
	public int sendDTMF(IIVoipAccount account, IIVoipSession session, String dtmf) {
		try {
			// Unlike call, this passes the remote return value straight through, so only the -1
			// fallback below is produced locally.
			return mVoipIO.sendDTMF(account, session, dtmf);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return -1;
	}
	
	public int reject (IIVoipAccount account, IIVoipSession session) {
		try {
			mVoipIO.reject(account, session);
			return 3;
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return -1;
	}
	
	public int hungup (IIVoipAccount account, IIVoipSession session) {
		try {
			mVoipIO.hungup(account, session);
			return 3;
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return -1;
	}
	
	public void transactData (IIVoipAccount account, String data) {
		try {
			mVoipIO.transactData(account, data);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
	}
	
	public int answer (IIVoipAccount account, IIVoipSession session) {
		try {
			mVoipIO.answer(account, session);
			return 3;
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return -1;
	}
	
	public void setVolume(float volume, int steamType) {
		try {
			mVoipIO.setVolume(volume, steamType);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
	}
	
	public IIVoipAccount getVoipAccount() {
		try {
			return mVoipIO.getVoipAccout();
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return null;
	}
	
	public void killSessions() {
		try {
			mVoipIO.killSessions();
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
	}
	
	public int getPhonyState () {
		try {
			return mVoipIO.getPhonyState();
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		// A failed remote call yields 0 here, which the caller cannot tell apart from a real state
		// of 0.
		return 0;
	}
	
	/**
	 * The int named account is passed unchanged as the argument of mute.
	 */
	public int setMute(int account) {
		try {
			return mVoipIO.mute(account);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return 0;
	}
	
	public int setUnmute(int account) {
		try {
			return mVoipIO.unMute(account);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
		
		return 0;
	}
	
	public void init(IIVoipAccount account, VoipParamExt paramExt) {
		try {
			mVoipIO.init(account, paramExt);
		} catch (RemoteException e) {
			com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
		}
	}
}
