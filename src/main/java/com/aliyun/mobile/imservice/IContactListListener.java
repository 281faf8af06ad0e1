/*
 * Sends one contact-list event, made of an id, a text and an event type, from one process to
 * another over binder. Proxy.onListener writes a long, a string and an int in that order and then
 * blocks on transact. Stub.onTransact reads the same three values in the same order and calls the
 * implementation. Callers that get a local implementation from Stub.asInterface call it directly.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a connection: a contact or group added (101) or removed (102), or the contact data ready (100).
 */
public interface IContactListListener extends IInterface {
    void onListener(long contactId, String info, int eventType) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IContactListListener {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IContactListListener";
        static final int TRANSACTION_onListener = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IContactListListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IContactListListener) {
                return (IContactListListener) iin;
            }
            // Any binder without a local implementation is wrapped as remote; whether its far side
            // really speaks this interface is only found out when that side checks the token.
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
                    // Answers the framework's interface query with the token without invoking the
                    // implementation.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order long, string, int must match the proxy's write order;
                    // changing one side alone misreads every field.
                    onListener(data.readLong(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IContactListListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onListener(long contactId, String info, int eventType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(contactId);
                    // writeString accepts null, so a null info arrives as null on the other side.
                    data.writeString(info);
                    data.writeInt(eventType);
                    mRemote.transact(Stub.TRANSACTION_onListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
