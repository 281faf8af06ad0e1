/*
 * A Binder interface for one chat session: windows of history and unread messages, their counts,
 * marking or removing a message by id, sending text, and leaving. Proxy turns each call into a
 * transaction with its own code and writes the arguments into a Parcel. Stub.onTransact reads them
 * back in the same order, calls the implementation, and writes the status and then the result. The
 * codes and the argument order form the contract between the two processes, so changing one side
 * alone breaks the other.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The conversation with one contact: its history, its unread messages and sending.
 */
public interface IChatSession extends IInterface {
    String getContactId() throws RemoteException;
    /**
     * Returns an untyped List; its elements must be values Parcel.writeList can encode, or
     * marshalling fails on the session side.
     */
    List getHistoryMsg(long offsetId, int windowSize) throws RemoteException;
    int getHistoryMsgCount() throws RemoteException;
    List getUnreadMsg(int startPos, int windowSize) throws RemoteException;
    int getUnreadMsgCount() throws RemoteException;
    void leave() throws RemoteException;
    void markMessageRead(long messageId) throws RemoteException;
    void removeMessage(long messageId) throws RemoteException;
    /**
     * setShouldNotify travels as an int, 1 for true and 0 for false.
     */
    void sendMessage(String msg, boolean setShouldNotify) throws RemoteException;

    /** service side: answers the calls that the proxy marshals */
    public static abstract class Stub extends Binder implements IChatSession {
        /**
         * Token that each proxy call writes first and each onTransact case checks with
         * enforceInterface. Both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IChatSession";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION in declaration order. Inserting
         * a method shifts every code after it, so both sides must change together.
         */
        static final int TRANSACTION_getContactId = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getHistoryMsg = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getHistoryMsgCount = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUnreadMsg = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getUnreadMsgCount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_leave = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_markMessageRead = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeMessage = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 8;

        /**
         * Makes queryLocalInterface find this object, so same-process callers skip Parcel
         * marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub is returned as it is. Any other binder is wrapped
         * in a Proxy that marshals every call.
         */
        public static IChatSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IChatSession) {
                return (IChatSession) iin;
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
                case TRANSACTION_getContactId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getContactId();
                    // The status is written before the result because the proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getHistoryMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the arguments in the order the proxy wrote them: offsetId as a long,
                    // then windowSize as an int.
                    List result = getHistoryMsg(data.readLong(), data.readInt());
                    reply.writeNoException();
                    // writeList tags each element with its type, so the proxy can rebuild the
                    // list.
                    reply.writeList(result);
                    return true;
                }
                case TRANSACTION_getHistoryMsgCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getHistoryMsgCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getUnreadMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads startPos and then windowSize, both as ints.
                    List result = getUnreadMsg(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;
                }
                case TRANSACTION_getUnreadMsgCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getUnreadMsgCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_leave: {
                    data.enforceInterface(DESCRIPTOR);
                    leave();
                    // leave returns nothing, so only the status goes back.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_markMessageRead: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads messageId as the long the proxy wrote.
                    markMessageRead(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the same single long as markMessageRead, under its own code.
                    removeMessage(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads msg first. Any non-zero int becomes true; the proxy sends 1 or 0.
                    sendMessage(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** client side: marshals each call to a binder in another process */
        private static class Proxy implements IChatSession {
            /**
             * The session's binder in the other process; every proxy call goes through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so it can be passed on in
                // other calls.
                return mRemote;
            }

            @Override
            public String getContactId() throws RemoteException {
                // Each proxy call takes two pooled parcels, writes the token first, then makes a
                // blocking transaction with flags 0.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getContactId, data, reply, 0);
                    // Rethrows any exception the session reported before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getHistoryMsg(long offsetId, int windowSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long and then an int, the sequence onTransact reads.
                    data.writeLong(offsetId);
                    data.writeInt(windowSize);
                    mRemote.transact(Stub.TRANSACTION_getHistoryMsg, data, reply, 0);
                    reply.readException();
                    // Rebuilds the list with the Proxy class's loader, which is used to find the
                    // classes of Parcelable elements.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getHistoryMsgCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHistoryMsgCount, data, reply, 0);
                    reply.readException();
                    // The count is the int the session wrote after the status.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getUnreadMsg(int startPos, int windowSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // startPos and then windowSize, matching the two readInt calls in onTransact.
                    data.writeInt(startPos);
                    data.writeInt(windowSize);
                    mRemote.transact(Stub.TRANSACTION_getUnreadMsg, data, reply, 0);
                    reply.readException();
                    // Uses the same class loader as getHistoryMsg to rebuild the elements.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getUnreadMsgCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUnreadMsgCount, data, reply, 0);
                    reply.readException();
                    // The count follows the status in the reply.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void leave() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply holds just the status.
                    mRemote.transact(Stub.TRANSACTION_leave, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void markMessageRead(long messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // messageId goes as a long, which onTransact reads back with readLong.
                    data.writeLong(messageId);
                    mRemote.transact(Stub.TRANSACTION_markMessageRead, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeMessage(long messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(messageId);
                    // Same layout as markMessageRead; only the transaction code differs.
                    mRemote.transact(Stub.TRANSACTION_removeMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMessage(String msg, boolean setShouldNotify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // msg may be null: Parcel encodes a null string, and readString returns null
                    // on the other side.
                    data.writeString(msg);
                    // The boolean is written as int 1 or 0, which onTransact turns back into a
                    // boolean.
                    data.writeInt(setShouldNotify ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    // Being a two-way call, this returns only after the session's sendMessage has
                    // run and reported its status.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
