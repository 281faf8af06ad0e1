package com.alibaba.mobileim.ui.voip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.alibaba.mobileim.ui.voip.event.IIVoipCallback;

/**
 * The signed-in user as the voice engine knows it: its sip id, server and state, the channel that
 * carries its signalling, the callback that hears its events, and its sessions, one a peer.
 */
public interface IIVoipAccount extends IInterface {

	abstract class Stub extends Binder implements IIVoipAccount {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.ui.voip.service.IIVoipAccount";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** the session with peerID; with create a new one is made when there is none */
	IIVoipSession getSessionByPeerID(String peerID, boolean create) throws RemoteException;

	IIVoipSession getSessionByCallID(int callID) throws RemoteException;

	void delSessionByPeerID(String peerID) throws RemoteException;

	void clearSession() throws RemoteException;

	void treeSession(IIVoipHandler handler) throws RemoteException;

	int getVoipState() throws RemoteException;

	void setVoipState(int state) throws RemoteException;

	int getReserved() throws RemoteException;

	void setReserved(int reserved) throws RemoteException;

	void setProcotolType(int type) throws RemoteException;

	void setSelfID(String selfID, int idType, String password, String displayName) throws RemoteException;

	String getSelfID() throws RemoteException;

	String getSelfDisplayName() throws RemoteException;

	String getSelfPassword() throws RemoteException;

	void setVoipServer(String server) throws RemoteException;

	String getVoipServer() throws RemoteException;

	void enableTurn(String server, String user, String password) throws RemoteException;

	void setIInetIO(InetIOInterface io) throws RemoteException;

	InetIOInterface getIInetIO() throws RemoteException;

	void setWXContext(IEgoAccount account) throws RemoteException;

	IEgoAccount getWXContext() throws RemoteException;

	void setVoipCallback(IIVoipCallback callback) throws RemoteException;

	IIVoipCallback getCallback() throws RemoteException;
}
