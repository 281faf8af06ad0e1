/*
 * Defines the main binder interface of the IM service. Through it a client opens and closes a
 * connection by account id, gets the active connection, adds and removes connection-creation
 * listeners and reads the account list. Stub.asInterface gives a caller either the local
 * implementation or a Proxy. Each Proxy method writes the token and its arguments, sends a
 * synchronous transaction numbered FIRST_CALL_TRANSACTION plus 0 to 5, then reads any exception
 * and the result. Stub.onTransact decodes the same code, reads the arguments in the same order,
 * calls the abstract method and writes its result. createConnection returns nothing, so the new
 * connection can only be obtained through a creation listener or fetchActiveConnection.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The IM service bound by the client: it creates one connection per account and lists the saved accounts.
 */
public interface IIMService extends IInterface {
    void createConnection(String id) throws RemoteException;
    void closeConnection(String id) throws RemoteException;
    IConnection fetchActiveConnection() throws RemoteException;
    void addConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;
    void removeConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;
    List getAccounts() throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IIMService {
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IIMService";
        /**
         * Codes follow the method order 0 to 5; inserting a method in the middle renumbers the
         * later ones, so Stub and Proxy, and any peer built on its own, must change together.
         */
        static final int TRANSACTION_createConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_closeConnection = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_fetchActiveConnection = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addConnectionCreatedListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removeConnectionCreatedListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIMService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the implementation itself is returned, so arguments and results
            // pass by reference instead of through a Parcel; a list from getAccounts may then be
            // the implementation's own.
            if (iin instanceof IIMService) {
                return (IIMService) iin;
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
                case TRANSACTION_createConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString yields null when the proxy sent a null id, and the implementation
                    // receives it as given.
                    createConnection(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    closeConnection(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchActiveConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // If the implementation throws, writeNoException is never reached and the
                    // exception goes back to the caller instead of a result.
                    IConnection result = fetchActiveConnection();
                    reply.writeNoException();
                    // A null result is written as a null binder; otherwise only the connection's
                    // binder is sent, so the caller holds a reference to this process's object.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_addConnectionCreatedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller asInterface builds a new Proxy on every call, so adding
                    // and later removing the same listener hand the implementation two different
                    // objects; they share only the binder from asBinder().
                    addConnectionCreatedListener(IConnectionCreationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeConnectionCreatedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is a separate Proxy from the one built at registration, as described
                    // above, even for the same caller listener.
                    removeConnectionCreatedListener(IConnectionCreationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    List result = getAccounts();
                    reply.writeNoException();
                    // writeList writes the size and then each element by its type, and a null list
                    // is written as -1; an element of a type a Parcel cannot write makes writeList
                    // throw.
                    reply.writeList(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IIMService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void createConnection(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_createConnection, data, reply, 0);
                    // Waits for the service to finish createConnection, and rethrows here any
                    // exception it reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeConnection(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_closeConnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IConnection fetchActiveConnection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_fetchActiveConnection, data, reply, 0);
                    reply.readException();
                    // Only a binder comes back; IConnection$Stub.asInterface turns it into the
                    // interface the caller uses.
                    return IConnection$Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and the service side then gets
                    // null from IConnectionCreationListener.Stub.asInterface.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addConnectionCreatedListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeConnectionCreatedListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    // Elements are rebuilt with this class's loader, which must be able to load
                    // any custom Parcelable type in the list; a null list written as -1 comes back
                    // as null.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
