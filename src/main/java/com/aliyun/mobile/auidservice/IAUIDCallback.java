/*
 * A Binder interface with a single call that carries a Bundle between processes. Stub is the
 * receiving object: onTransact decodes the transaction and calls the subclass's onAUIDListener.
 * Proxy encodes the same call on the sending side. Both sides must agree on DESCRIPTOR, on the
 * transaction code and on the null marker written before the Bundle.
 */
package com.aliyun.mobile.auidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Bundle;

/**
 * Answer of the account-id service: a bundle with its code and values.
 */
public interface IAUIDCallback extends IInterface {
    void onAUIDListener(Bundle bnd) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IAUIDCallback {
        /**
         * Interface token that Proxy writes before each call and enforceInterface checks. A
         * mismatch makes the receiving side throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.aliyun.mobile.auidservice.IAUIDCallback";
        /**
         * Codes start at FIRST_CALL_TRANSACTION because Binder reserves the lower values.
         */
        static final int TRANSACTION_onAUIDListener = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process Stub is returned as it is, so calls become
         * direct Java calls. Any other binder is wrapped in a Proxy.
         */
        public static IAUIDCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAUIDCallback) {
                return (IAUIDCallback) iin;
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
                    // Answers the framework's query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAUIDListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks what follows: 0 means a null Bundle, and any other value
                    // means a Bundle to read.
                    onAUIDListener((data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IAUIDCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAUIDListener(Bundle bnd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the Bundle, or only 0 for null, matching what
                    // onTransact reads.
                    if (bnd != null) { data.writeInt(1); bnd.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Flags 0 make a blocking two-way call. readException rethrows any exception
                    // the receiving side reported.
                    mRemote.transact(Stub.TRANSACTION_onAUIDListener, data, reply, 0);
                    reply.readException();
                } finally {
                    // The parcels come from a pool and are returned even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
