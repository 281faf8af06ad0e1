package com.alibaba.mobileim.inetservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * All six calls use flag 1 (one-way). transact returns once the call is queued, and remote
 * exceptions are not seen here.
 */
class IIMCallbackService$Stub$Proxy implements IIMCallbackService {
    private IBinder mRemote;

    IIMCallbackService$Stub$Proxy(IBinder binder) {
        this.mRemote = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void doAction(int action, byte[] data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            parcel.writeInt(action);
            parcel.writeByteArray(data);
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_doAction, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    public String getInterfaceDescriptor() {
        return "com.alibaba.mobileim.inetservice.IIMCallbackService";
    }

    @Override
    public void loginFail(String loginId, int errorCode, String errorString, String lastServer, String currentServer, String loginFailSessionId, String ser) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            // Seven fields are sent. The stub reads them back in exactly this order, and errorCode
            // is the only int.
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            parcel.writeString(loginId);
            parcel.writeInt(errorCode);
            parcel.writeString(errorString);
            parcel.writeString(lastServer);
            parcel.writeString(currentServer);
            parcel.writeString(loginFailSessionId);
            parcel.writeString(ser);
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_loginFail, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void loginSuccess(String userId2, String ser, String allseq, String[] names, String sessionid, String phoneNO, String userId, long serverTime, long clientTime, String weakPass, String deviceId, long lastLoginTime) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            // Twelve fields are sent, with userId2 first and userId seventh. The stub relies on
            // this position order, not on names.
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            parcel.writeString(userId2);
            parcel.writeString(ser);
            parcel.writeString(allseq);
            // A null array is written as null, and createStringArray on the other side gives null.
            parcel.writeStringArray(names);
            parcel.writeString(sessionid);
            parcel.writeString(phoneNO);
            parcel.writeString(userId);
            // serverTime, clientTime and lastLoginTime are longs. Reading one as an int on the
            // other side would shift every later field.
            parcel.writeLong(serverTime);
            parcel.writeLong(clientTime);
            parcel.writeString(weakPass);
            parcel.writeString(deviceId);
            parcel.writeLong(lastLoginTime);
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_loginSuccess, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void logonKickedOff(byte port, String kickReason, String type) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            parcel.writeByte(port);
            parcel.writeString(kickReason);
            parcel.writeString(type);
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_logonKickedOff, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void reconnLoginSuccess() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            // This call has no arguments, so only the interface token is sent.
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_reconnLoginSuccess, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

	@Override
	public void doLogining() throws RemoteException {
		 Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
            this.mRemote.transact(IIMCallbackService$Stub.TRANSACTION_doLogining, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
	}
}
