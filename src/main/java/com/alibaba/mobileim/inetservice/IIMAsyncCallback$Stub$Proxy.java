package com.alibaba.mobileim.inetservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the client side. Each call is marshalled into a Parcel and sent with flag 1 (one-way),
 * so the caller does not wait. An exception in the remote implementation is never seen here.
 */
class IIMAsyncCallback$Stub$Proxy implements IIMAsyncCallback {
    private IBinder mRemote;

    IIMAsyncCallback$Stub$Proxy(IBinder binder) {
        this.mRemote = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.alibaba.mobileim.inetservice.IIMAsyncCallback";
    }

    @Override
    public void ResponseFail(int rescode, int errorCode, byte[] response) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            // The write order must match the reads in IIMAsyncCallback$Stub.onTransact: rescode,
            // errorCode, then response.
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMAsyncCallback");
            parcel.writeInt(rescode);
            parcel.writeInt(errorCode);
            parcel.writeByteArray(response);
            // A one-way call has no reply parcel, so null is passed.
            this.mRemote.transact(IIMAsyncCallback$Stub.TRANSACTION_ResponseFail, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            // The parcel is recycled even when transact throws.
            parcel.recycle();
        }
    }

    @Override
    public void ResponseSuccess(int rescode, byte[] response) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMAsyncCallback");
            parcel.writeInt(rescode);
            parcel.writeByteArray(response);
            this.mRemote.transact(IIMAsyncCallback$Stub.TRANSACTION_ResponseSuccess, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }
}
