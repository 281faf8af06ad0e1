/*
 * Binder-side holder for one call session's values, which the service reads and writes through
 * IIVoipSession. The call ID starts at -1, which the service treats as not yet assigned, and the
 * state starts at 0.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.RemoteException;

public class VoipSessionDefault extends IIVoipSession.Stub {
	private String mPeerID = null;
	private int mReserved;
	private int mPeerIDType;
	private String mPeerDisplayName = null;
	private int mCallID = -1;
	private int mVoipType;
	private int mUseP2p;
	private int mVoipState = 0;
	private String mUser2User;

	@Override
	public void setPeerID(String peerID, int peerIDType, String peerDisplayName)
			throws RemoteException {
		mPeerID = peerID;
		mPeerIDType = peerIDType;
		mPeerDisplayName = peerDisplayName;

	}

	@Override
	public int getPeerIDType() throws RemoteException {
		return mPeerIDType;
	}

	@Override
	public String getPeerID() throws RemoteException {
		return mPeerID;
	}

	@Override
	public int getToneTime() throws RemoteException {
		return 0;
	}

	/**
	 * The call ID, state and type accessors lock on the session, so a reader sees the latest write
	 * made by another thread; the other fields have no such locking.
	 */
	@Override
	public synchronized void setCallID(int callID) throws RemoteException {
		mCallID = callID;
	}

	@Override
	public synchronized int getCallID() throws RemoteException {
		return mCallID;
	}

	@Override
	public synchronized int getVoipState() throws RemoteException {
		return mVoipState;
	}

	@Override
	public synchronized void setVoipState(int voipState) throws RemoteException {
		mVoipState = voipState;
	}

	@Override
	public String getPeerDisplayName() throws RemoteException {
		return mPeerDisplayName;
	}

	@Override
	public synchronized int getVoipType() throws RemoteException {
		return mVoipType;
	}

	@Override
	public synchronized void setVoipType(int voipType) throws RemoteException {
		mVoipType = voipType;
	}

	@Override
	public int getUseP2p() throws RemoteException {
		return mUseP2p;
	}

	@Override
	public void setUseP2p(int p2p) throws RemoteException {
		mUseP2p = p2p;
	}

	@Override
	public void setUser2UserData(String data) throws RemoteException {
		mUser2User = data;

	}

	@Override
	public String getUset2UserData() throws RemoteException {
		return mUser2User;
	}

}
