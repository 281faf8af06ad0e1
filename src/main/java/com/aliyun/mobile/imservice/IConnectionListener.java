/*
 * Reports a connection event as two plain integers, a code and its detail, across processes over
 * binder. The Proxy writes both ints after the interface token and sends them synchronously.
 * Stub.onTransact reads them in the same order and hands them to the subclass's onListener. A
 * caller in the same process gets the implementation itself from Stub.asInterface, and no Parcel
 * is used.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a connection: a login result, a disconnect or a change of the connection, as a code and its detail.
 */
public interface IConnectionListener extends IInterface {
    void onListener(int what, int detail) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IConnectionListener {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IConnectionListener";
        /**
         * Call codes start at FIRST_CALL_TRANSACTION because lower values are reserved for system
         * transactions such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onListener = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnectionListener) {
                return (IConnectionListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt yields what and
                    // the second detail, matching the order in which the proxy wrote them.
                    onListener(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IConnectionListener {
            /**
             * Remote binder that every call of this proxy goes to; asBinder returns it so the
             * proxy can be passed on or compared as that binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onListener(int what, int detail) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(detail);
                    mRemote.transact(Stub.TRANSACTION_onListener, data, reply, 0);
                    // Nothing is returned, but reading the reply still surfaces any exception
                    // thrown by the listener.
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels are released even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
