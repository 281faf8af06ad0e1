/*
 * Holds one account of the voip service behind its Binder interface. It keeps the account's own
 * id, name, password and server, the network I/O, the IM account context and the callback, plus
 * the call sessions, which are found by peer id or call id. Session lookups, adds and removals
 * share this object's lock with the voip state, so the state drops from 3 to 2 in the same step
 * that empties the list. Engine events go through onCallback to the VoipIO singleton.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.alibaba.mobileim.ui.voip.event.IIVoipCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The voip service's account. The voice engine reports its events to it (onCallback), and it hands
 * them to VoipIO, which runs them on the engine's thread.
 */
public class VoipAccount extends IIVoipAccount.Stub {
	/**
	 * Guarded by this object's monitor. getSessionByPeerID searches before it creates, so it adds
	 * at most one session per non-null peer id.
	 */
	private final List<IIVoipSession> mSessions = new ArrayList<IIVoipSession>();
	/**
	 * Read and written under the lock; delSessionByPeerID and clearSession lower 3 to 2 once no
	 * session is left.
	 */
	private int mVoipState;
	private int mReserved;
	private String mSelfID;
	private String mSelfDisplayName;
	private String mSelfPassword;
	private String mVoipServer;
	private InetIOInterface mInetIO;
	private IEgoAccount mWXContext;
	private IIVoipCallback mCallback;

	/** an event of the voice engine: its type and data as VoipIO.onCallback reads them */
	public int onCallback(int type, Object data) {
		// With no VoipIO instance the event is dropped and -1 goes back to the engine.
		VoipIO io = VoipIO.getInstance();
		return io == null ? -1 : io.onCallback(this, type, data);
	}

	@Override
	public synchronized IIVoipSession getSessionByPeerID(String peerID, boolean create) throws RemoteException {
		for (IIVoipSession session : mSessions) {
			// A null peer id never matches, so each call with a null id and create set makes
			// another session.
			if (peerID != null && peerID.equals(session.getPeerID())) {
				return session;
			}
		}
		if (!create) {
			return null;
		}
		IIVoipSession session = new VoipSessionDefault();
		session.setPeerID(peerID, 1, null);
		mSessions.add(session);
		return session;
	}

	@Override
	public synchronized IIVoipSession getSessionByCallID(int callID) throws RemoteException {
		for (IIVoipSession session : mSessions) {
			// A call id of -1 matches no session, so asking for it always yields null.
			if (callID != -1 && session.getCallID() == callID) {
				return session;
			}
		}
		return null;
	}

	@Override
	public synchronized void delSessionByPeerID(String peerID) throws RemoteException {
		// The lock is re-entrant, so calling the synchronized lookup from here just holds it once
		// more. Create is false, so an unknown peer adds nothing.
		IIVoipSession session = getSessionByPeerID(peerID, false);
		if (session != null) {
			mSessions.remove(session);
		}
		// This check runs even when nothing was removed. For example, state 3 with an empty list
		// and an unknown peer still becomes 2.
		if (mSessions.isEmpty() && mVoipState == 3) {
			mVoipState = 2;
		}
	}

	@Override
	public synchronized void clearSession() throws RemoteException {
		mSessions.clear();
		if (mVoipState == 3) {
			mVoipState = 2;
		}
	}

	@Override
	public void treeSession(IIVoipHandler handler) throws RemoteException {
		List<IIVoipSession> sessions;
		synchronized (this) {
			// The copy is taken under the lock and walked outside it, so a handler can call back
			// into this account, for example to delete a session, while the loop goes on.
			sessions = new ArrayList<IIVoipSession>(mSessions);
		}
		for (IIVoipSession session : sessions) {
			handler.onSessionHandle(session);
		}
	}

	@Override
	public synchronized int getVoipState() throws RemoteException {
		return mVoipState;
	}

	@Override
	public synchronized void setVoipState(int state) throws RemoteException {
		mVoipState = state;
	}

	@Override
	public int getReserved() throws RemoteException {
		return mReserved;
	}

	@Override
	public void setReserved(int reserved) throws RemoteException {
		mReserved = reserved;
	}

	@Override
	public void setProcotolType(int type) throws RemoteException {
		// the signalling always goes through the IM channel
	}

	@Override
	public void setSelfID(String selfID, int idType, String password, String displayName) throws RemoteException {
		mSelfID = selfID;
		mSelfPassword = password;
		mSelfDisplayName = displayName;
	}

	@Override
	public String getSelfID() throws RemoteException {
		return mSelfID;
	}

	@Override
	public String getSelfDisplayName() throws RemoteException {
		return mSelfDisplayName;
	}

	@Override
	public String getSelfPassword() throws RemoteException {
		return mSelfPassword;
	}

	@Override
	public void setVoipServer(String server) throws RemoteException {
		mVoipServer = server;
	}

	@Override
	public String getVoipServer() throws RemoteException {
		return mVoipServer;
	}

	@Override
	public void enableTurn(String server, String user, String password) throws RemoteException {
		// the engine takes its relay server from VoipParam
	}

	@Override
	public void setIInetIO(InetIOInterface io) throws RemoteException {
		mInetIO = io;
	}

	@Override
	public InetIOInterface getIInetIO() throws RemoteException {
		return mInetIO;
	}

	@Override
	public void setWXContext(IEgoAccount account) throws RemoteException {
		mWXContext = account;
	}

	@Override
	public IEgoAccount getWXContext() throws RemoteException {
		return mWXContext;
	}

	@Override
	public void setVoipCallback(IIVoipCallback callback) throws RemoteException {
		mCallback = callback;
	}

	@Override
	public IIVoipCallback getCallback() throws RemoteException {
		return mCallback;
	}
}
