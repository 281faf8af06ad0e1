package com.alibaba.mobileim.ui.voip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the voip service offers its clients: the account, and calls placed, answered, rejected and
 * hung up through the voice engine.
 */
public interface IIVoipIO extends IInterface {

	abstract class Stub extends Binder implements IIVoipIO {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.ui.voip.service.IIVoipIO";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** the service runs in the client's process, so its binder is the implementation itself */
		public static IIVoipIO asInterface(IBinder obj) {
			return obj == null ? null : (IIVoipIO) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	int call(IIVoipAccount account, IIVoipSession session) throws RemoteException;

	int sendDTMF(IIVoipAccount account, IIVoipSession session, String dtmf) throws RemoteException;

	int reject(IIVoipAccount account, IIVoipSession session) throws RemoteException;

	int transactData(IIVoipAccount account, String data) throws RemoteException;

	int hungup(IIVoipAccount account, IIVoipSession session) throws RemoteException;

	int answer(IIVoipAccount account, IIVoipSession session) throws RemoteException;

	IIVoipAccount getVoipAccout() throws RemoteException;

	int setVolume(float volume, int type) throws RemoteException;

	void killSessions() throws RemoteException;

	int getPhonyState() throws RemoteException;

	int mute(int type) throws RemoteException;

	int unMute(int type) throws RemoteException;

	int init(IIVoipAccount account, VoipParam param) throws RemoteException;
}
