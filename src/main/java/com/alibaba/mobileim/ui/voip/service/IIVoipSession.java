/*
 * The session contract, in the same binder form as the voip account and callback: getters and
 * setters for the peer, call id, state, direction, peer-to-peer use and the data sent with the
 * invite. Stub registers itself under its descriptor, so within the process a binder lookup
 * returns the object directly.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * One call with one peer, as the voip service keeps it: peer, call id, state and direction.
 */
public interface IIVoipSession extends IInterface {

	abstract class Stub extends Binder implements IIVoipSession {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.ui.voip.service.IIVoipSession";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/**
	 * The peer's id, id type and display name are set together in one call.
	 */
	void setPeerID(String peerID, int peerIDType, String peerDisplayName) throws RemoteException;

	int getPeerIDType() throws RemoteException;

	String getPeerID() throws RemoteException;

	int getToneTime() throws RemoteException;

	void setCallID(int callID) throws RemoteException;

	int getCallID() throws RemoteException;

	int getVoipState() throws RemoteException;

	void setVoipState(int voipState) throws RemoteException;

	String getPeerDisplayName() throws RemoteException;

	int getVoipType() throws RemoteException;

	void setVoipType(int voipType) throws RemoteException;

	int getUseP2p() throws RemoteException;

	void setUseP2p(int p2p) throws RemoteException;

	void setUser2UserData(String data) throws RemoteException;

	String getUset2UserData() throws RemoteException;
}
