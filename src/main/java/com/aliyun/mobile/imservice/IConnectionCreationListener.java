/*
 * Passes a newly created connection from one process to a registered listener over binder.
 * Stub.asInterface returns the local implementation when it lives in the same process and
 * otherwise wraps the binder in a Proxy. The Proxy sends the connection as a strong binder
 * reference, and Stub.onTransact turns that reference back into an IConnection through
 * IConnection$Stub.asInterface before calling onConnectionCreated. Listeners of this type are
 * added and removed through IIMService.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the IM service: a connection was created for an account.
 */
public interface IConnectionCreationListener extends IInterface {
    void onConnectionCreated(IConnection connection) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IConnectionCreationListener {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IConnectionCreationListener";
        static final int TRANSACTION_onConnectionCreated = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionCreationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When an implementation was attached under this token in this process it is returned
            // directly, so local callers skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnectionCreationListener) {
                return (IConnectionCreationListener) iin;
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
                case TRANSACTION_onConnectionCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the connection's binder crosses the process boundary, so the receiver
                    // gets a handle to the sender's object rather than a copy of it.
                    onConnectionCreated(IConnection$Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IConnectionCreationListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnectionCreated(IConnection connection) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null connection is written as a null binder instead of calling asBinder()
                    // on null.
                    data.writeStrongBinder(connection != null ? connection.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_onConnectionCreated, data, reply, 0);
                    // Rethrows in this process an exception that the other side wrote into the
                    // reply in place of the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
