/*
 * The callback contract, in Android binder form, through which the account's call events reach the
 * client: session state changes, errors, registration, left messages, media start and loss
 * statistics. Stub is a local binder that registers itself under its descriptor, so a lookup of
 * that descriptor in the same process returns the object itself. Subclasses supply the event
 * methods.
 */
package com.alibaba.mobileim.ui.voip.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.mobileim.ui.voip.service.IIVoipSession;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;

/**
 * What the voip service tells its client about the account's calls.
 */
public interface IIVoipCallback extends IInterface {

	abstract class Stub extends Binder implements IIVoipCallback {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.ui.voip.event.IIVoipCallback";

		public Stub() {
			// attachInterface makes queryLocalInterface with DESCRIPTOR return this object.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void onConnecting(IIVoipSession session) throws RemoteException;

	void onAlerting(IIVoipSession session) throws RemoteException;

	void onReject(IIVoipSession session) throws RemoteException;

	void onEstablished(IIVoipSession session) throws RemoteException;

	void onDisconnect(IIVoipSession session, boolean isVoiceMail) throws RemoteException;

	void onError(int errNumber, String errCodeMsg) throws RemoteException;

	void onRegisted() throws RemoteException;

	void onMediaStarted(IIVoipSession session) throws RemoteException;

	void onLeaveMessage(IIVoipSession session) throws RemoteException;

	void onLossStatistic(IIVoipSession session, VoipStatistic statistics) throws RemoteException;

	boolean onPlayLocalRecord(IIVoipSession session, String localID) throws RemoteException;
}
