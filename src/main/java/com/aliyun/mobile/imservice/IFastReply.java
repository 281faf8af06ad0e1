/*
 * Exposes one quick reply, its id and its text body, as an object that another process can query
 * over binder. Each getter is its own synchronous transaction: the Proxy sends only the interface
 * token. Stub.onTransact calls the matching getter and writes the result into the reply after the
 * no-exception marker. Because the id and the body are fetched in separate calls, nothing here
 * ties them to the same moment; each call returns whatever the implementation gives at that time.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One quick reply kept by the IM service.
 */
public interface IFastReply extends IInterface {
    long getFastReplyId() throws RemoteException;
    String getFastReplyBody() throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IFastReply {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IFastReply";
        /**
         * Codes 0 and 1 above FIRST_CALL_TRANSACTION select the id and body getters; Proxy and
         * Stub must agree on them or a call runs the wrong getter.
         */
        static final int TRANSACTION_getFastReplyId = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getFastReplyBody = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFastReply asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFastReply) {
                return (IFastReply) iin;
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
                case TRANSACTION_getFastReplyId: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getFastReplyId();
                    // The marker goes before the result because the proxy calls readException
                    // before readLong; reversing either side misreads the reply.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getFastReplyBody: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getFastReplyBody();
                    reply.writeNoException();
                    // A null body is written as a null string and read back as null by the proxy.
                    reply.writeString(result);
                    return true;
                }
            }
            // Unknown codes go to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IFastReply {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getFastReplyId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFastReplyId, data, reply, 0);
                    reply.readException();
                    // The return value is read out of the Parcel before finally runs, so recycling
                    // the reply does not affect it.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getFastReplyBody() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFastReplyBody, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
