/*
 * Defines a Binder callback with two outcomes: success carries a result code and a byte payload,
 * and failure adds an error code. Stub is the receiving side. It registers itself under the
 * descriptor, and in onTransact it checks the interface token, reads the arguments in the order
 * Proxy wrote them and calls the matching abstract method. Proxy is the sending side: it packs the
 * same arguments into a Parcel and issues a one-way transaction, so the caller neither waits for
 * the callback to run nor gets a reply. asInterface picks between the two.
 */
package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIMAsyncCallback extends IInterface {

    void ResponseFail(int rescode, int errorCode, byte[] response) throws RemoteException;

    void ResponseSuccess(int rescode, byte[] response) throws RemoteException;

    public static abstract class Stub extends Binder
    implements IIMAsyncCallback {
        /**
         * Interface token that Proxy writes and enforceInterface checks; both ends must use the
         * identical string, or the receiving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IIMAsyncCallback";
        /**
         * These codes identify each method on the wire; if one end maps a code differently, calls
         * reach the wrong handler.
         */
        static final int TRANSACTION_ResponseFail = 2;
        static final int TRANSACTION_ResponseSuccess = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder was created in this process, it returns
         * that object itself, so calls skip parceling; otherwise it returns a Proxy that forwards
         * over Binder.
         */
        public static IIMAsyncCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IIMAsyncCallback) {
                return (IIMAsyncCallback)localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // interface descriptor query
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ResponseFail: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender wrote a null array, so
                    // ResponseFail implementations must accept a null response.
                    this.ResponseFail(data.readInt(), data.readInt(), data.createByteArray());
                    return true;
                }
                // This case leaves the switch and is handled by the lines below.
                case TRANSACTION_ResponseSuccess: 
            }
            data.enforceInterface(DESCRIPTOR);
            // Reads rescode and then the payload, the two values Proxy.ResponseSuccess writes; a
            // null payload arrives as null here as well.
            this.ResponseSuccess(data.readInt(), data.createByteArray());
            return true;
        }

        static class Proxy implements IIMAsyncCallback {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so handing the proxy to another
                // Binder call passes on the remote object itself.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.alibaba.mobileim.inetservice.IIMAsyncCallback";
            }

            @Override
            public void ResponseFail(int rescode, int errorCode, byte[] response) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    // The write order must match the reads in IIMAsyncCallback.Stub.onTransact: rescode,
                    // errorCode, then response.
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMAsyncCallback");
                    parcel.writeInt(rescode);
                    parcel.writeInt(errorCode);
                    parcel.writeByteArray(response);
                    // A one-way call has no reply parcel, so null is passed.
                    this.mRemote.transact(Stub.TRANSACTION_ResponseFail, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    // The obtained Parcel goes back to the pool on every path, including when
                    // transact throws RemoteException.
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
                    this.mRemote.transact(Stub.TRANSACTION_ResponseSuccess, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }
        }
    }
}
