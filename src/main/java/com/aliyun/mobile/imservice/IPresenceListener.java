/*
 * Carries a list of presence changes across a process boundary through Binder. A caller gets the
 * interface from Stub.asInterface, which returns the local object when the binder lives in the
 * same process and a Proxy otherwise. The Proxy writes the interface token and the Presence array
 * into a Parcel and transacts it. Stub.onTransact checks the token, rebuilds the array with
 * Presence.CREATOR and calls the implementation's onListener. Both sides must agree on DESCRIPTOR
 * and the transaction code, or the call fails the token check or falls to Binder's default
 * handling.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a connection: the presence, signature or portrait of contacts changed.
 */
public interface IPresenceListener extends IInterface {
    void onListener(Presence[] presences) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IPresenceListener {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IPresenceListener";
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION because codes below it are reserved by
         * Binder, such as INTERFACE_TRANSACTION, which onTransact answers with the descriptor.
         */
        static final int TRANSACTION_onListener = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and callers in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPresenceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null match means the binder is this process's own Stub, so it is used
            // directly. Any other binder gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPresenceListener) {
                return (IPresenceListener) iin;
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
                    // enforceInterface throws if the token written by Proxy.onListener differs, so
                    // a parcel meant for another interface is refused before its array is read.
                    data.enforceInterface(DESCRIPTOR);
                    onListener((Presence[]) data.createTypedArray(Presence.CREATOR));
                    // Writes the success header that reply.readException in the Proxy reads back.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IPresenceListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onListener(Presence[] presences) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written as a marker that createTypedArray turns back into
                    // null. The elements keep their order.
                    data.writeTypedArray(presences, 0);
                    mRemote.transact(Stub.TRANSACTION_onListener, data, reply, 0);
                    // Rethrows on this side an exception that the remote side reported in the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel's pool and go back to it in finally, whether
                    // or not transact threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
