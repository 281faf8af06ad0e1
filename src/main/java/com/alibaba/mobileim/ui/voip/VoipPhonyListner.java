/*
 * Lazily created singleton that watches the device's call state through TelephonyManager and
 * clears VoipService sessions when a regular call interferes. listenTelephony must be called
 * first: it stores the service and posts the listener registration to a Handler. The registration
 * therefore runs on the looper of whichever thread first called getInstance. Sessions are cleared
 * when a call goes off-hook, or when one rings while the current account's voip account reports
 * getReserved() == 0. Every callback also records its state, and getPhonyState returns that
 * recorded value.
 */
package com.alibaba.mobileim.ui.voip;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.service.VoipService;

public class VoipPhonyListner {
	private static final String TAG = VoipPhonyListner.class.getSimpleName();
	
	//Value------------------------------------------------------------------
	private static VoipPhonyListner sVoipPhonyListner = null;
	private Context mContext = null;
	private TelephonyManager mTelephonyMgr = null;
	/**
	 * Until the first callback this holds LISTEN_NONE, which is 0, the same value as
	 * CALL_STATE_IDLE.
	 */
	private int mPhonyState = PhoneStateListener.LISTEN_NONE;
	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper and throws if
	 * that thread has none, so the first getInstance call must come from a looper thread.
	 */
	private Handler mHandler = new Handler();
	private VoipService mVoipService = null;
	
	//Default----------------------------------------------------------------
	public static VoipPhonyListner getInstance() {
		if (null == sVoipPhonyListner) {
			sVoipPhonyListner = new VoipPhonyListner();
		}
		
		return sVoipPhonyListner;
	}
	
	//Class------------------------------------------------------------------
	class TeleListener extends PhoneStateListener {

		//PhoneStateListener------------------------------------------------------------------
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// mVoipService is set before the listener is registered, so it is already assigned
				// whenever a callback arrives.
				mVoipService.clearSessions();
				break;
			case TelephonyManager.CALL_STATE_RINGING :	/* incoming call */
				IWangXinAccount account = WangXinApi.getInstance().getAccount();
				if (null != account) {
					IIVoipAccount voipAccount = VoipManager.getInstance().getVoipAccout(account.getWXContext());
					if (voipAccount != null) {
						try {
							// Sessions are cleared on ringing only when the reserved value is 0;
							// any other value leaves the running VoIP sessions untouched.
							if (voipAccount.getReserved() == 0) {
								mVoipService.clearSessions();
							}
						} catch (RemoteException e) {
							com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
						}
					}
				}
			  
				break;
			}
			
			// The state is stored for every callback, including CALL_STATE_IDLE, which the switch
			// ignores.
			mPhonyState = state;
			super.onCallStateChanged(state, incomingNumber);
		}
		
	}
	
	//Function----------------------------------------------------------------
	public void listenTelephony(Context context, VoipService voipService) {
		mContext = context;
		mVoipService = voipService;
		mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Each listenTelephony call registers a new TeleListener, and earlier ones
					// stay registered alongside it.
					mTelephonyMgr.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
				} catch (SecurityException e) {
					// If listen throws a SecurityException, it is only logged, and no call-state
					// updates arrive after that.
					com.alibaba.mobileim.channel.util.WxLog.w(TAG, e);
				}
			}
		});
	}
	
	public int getPhonyState() {
		return mPhonyState;
	}
	
}
