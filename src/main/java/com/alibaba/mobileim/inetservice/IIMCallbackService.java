/*
 * Defines the Binder channel through which events are sent back to a registered listener: a
 * generic action with a byte payload, login success with session details, login failure with error
 * and server details, being kicked off, reconnect success and login in progress. Stub decodes each
 * incoming transaction by its code, checks the interface token and calls the abstract method with
 * the arguments read in parameter order. Proxy encodes the same arguments in the same order. Every
 * Proxy call here is one-way, so events arrive without a reply and the sender never learns whether
 * a handler threw. IInetIO.setServiceObj carries this object across processes, and the receiving
 * Stub wraps it with asInterface.
 */
package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIMCallbackService extends IInterface {

    void doAction(int action, byte[] data) throws RemoteException;

    void doLogining() throws RemoteException;

    void loginFail(String loginId, int errorCode, String errorString, String lastServer, String currentServer, String loginFailSessionId, String ser) throws RemoteException;

    /**
     * The parameter order is the wire order: three strings, a string array, three strings, two
     * longs, two strings, then a long. The loginSuccess case in Stub and Proxy.loginSuccess must
     * both follow it exactly.
     */
    void loginSuccess(String userId2, String ser, String allseq,

        String[] names, String sessionid, String phoneNO, String userId, long serverTime, long clientTime,
        String weakPass, String deviceId, long lastLoginTime) throws RemoteException;

    /**
     * port travels as a single byte through writeByte and readByte, so only values that fit in a
     * byte survive.
     */
    void logonKickedOff(byte port, String kickReason, String type) throws RemoteException;

    void reconnLoginSuccess() throws RemoteException;

    public static abstract class Stub extends Binder implements IIMCallbackService {

        private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IIMCallbackService";

        /**
         * Codes 1 to 6 number the six methods. Stub dispatches on these values and Proxy sends
         * them, so both ends of a connection must be built with the same numbers.
         */
        static final int TRANSACTION_doAction = 1;

        static final int TRANSACTION_loginSuccess = 2;

        static final int TRANSACTION_loginFail = 3;

        static final int TRANSACTION_logonKickedOff = 4;

        static final int TRANSACTION_reconnLoginSuccess = 5;
    
        static final int TRANSACTION_doLogining = 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same choice as the other stubs: null gives null, a binder whose local interface is an
         * IIMCallbackService gives that object with no parceling, and any other binder gives a
         * Proxy.
         */
        public static IIMCallbackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IIMCallbackService) {
                return (IIMCallbackService) localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes not listed go to Binder.onTransact. None of the cases here writes to reply, which
         * matches the one-way transactions Proxy sends.
         */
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
                case TRANSACTION_doAction: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray yields null when the sender passed a null array, so doAction
                    // may receive a null payload.
                    this.doAction(data.readInt(), data.createByteArray());
                    return true;
                }
                case TRANSACTION_loginSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each read must match the write order in Proxy.loginSuccess. One misplaced
                    // read shifts every later value; for example, reading a long where sessionid
                    // was written corrupts all remaining arguments.
                    this.loginSuccess(data.readString(), data.readString(), data.readString(), data.createStringArray(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString(), data.readLong());
                    return true;
                }
                case TRANSACTION_loginFail: {
                    data.enforceInterface(DESCRIPTOR);
                    // loginId comes first and errorCode second, then five strings: errorString,
                    // lastServer, currentServer, loginFailSessionId, ser.
                    this.loginFail(data.readString(), data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    return true;
                }
                case TRANSACTION_logonKickedOff: {
                    data.enforceInterface(DESCRIPTOR);
                    // The byte is read first, then kickReason and type, mirroring
                    // Proxy.logonKickedOff.
                    this.logonKickedOff(data.readByte(), data.readString(), data.readString());
                    return true;
                }
                case TRANSACTION_reconnLoginSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reconnLoginSuccess();
                    return true;
                }
                case TRANSACTION_doLogining: {
                    data.enforceInterface(DESCRIPTOR);
                    this.doLogining();
                    return true;
                }
            }
        }

        static class Proxy implements IIMCallbackService {
            /**
             * The remote binder that every call in this proxy is sent through; the constructor
             * sets it once.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void doAction(int action, byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    parcel.writeInt(action);
                    parcel.writeByteArray(data);
                    // FLAG_ONEWAY makes transact return without waiting for the listener to run,
                    // and there is no reply parcel to read.
                    this.mRemote.transact(Stub.TRANSACTION_doAction, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.alibaba.mobileim.inetservice.IIMCallbackService";
            }

            @Override
            public void loginFail(String loginId, int errorCode, String errorString, String lastServer, String currentServer, String loginFailSessionId, String ser) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    parcel.writeString(loginId);
                    parcel.writeInt(errorCode);
                    parcel.writeString(errorString);
                    parcel.writeString(lastServer);
                    parcel.writeString(currentServer);
                    parcel.writeString(loginFailSessionId);
                    parcel.writeString(ser);
                    this.mRemote.transact(Stub.TRANSACTION_loginFail, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void loginSuccess(String userId2, String ser, String allseq, String[] names, String sessionid, String phoneNO, String userId, long serverTime, long clientTime, String weakPass, String deviceId, long lastLoginTime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    parcel.writeString(userId2);
                    parcel.writeString(ser);
                    parcel.writeString(allseq);
                    // A null names array is written as null and comes back as null through
                    // createStringArray on the Stub side.
                    parcel.writeStringArray(names);
                    parcel.writeString(sessionid);
                    parcel.writeString(phoneNO);
                    parcel.writeString(userId);
                    parcel.writeLong(serverTime);
                    parcel.writeLong(clientTime);
                    parcel.writeString(weakPass);
                    parcel.writeString(deviceId);
                    parcel.writeLong(lastLoginTime);
                    this.mRemote.transact(Stub.TRANSACTION_loginSuccess, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void logonKickedOff(byte port, String kickReason, String type) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    parcel.writeByte(port);
                    parcel.writeString(kickReason);
                    parcel.writeString(type);
                    this.mRemote.transact(Stub.TRANSACTION_logonKickedOff, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void reconnLoginSuccess() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    // Only the interface token is sent; the transaction code alone tells the Stub
                    // which event occurred.
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    this.mRemote.transact(Stub.TRANSACTION_reconnLoginSuccess, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

        	@Override
        	public void doLogining() throws RemoteException {
        		 // Same shape as reconnLoginSuccess: only a token is sent, and the event is told
        		 // apart solely by TRANSACTION_doLogining.
        		 Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IIMCallbackService");
                    this.mRemote.transact(Stub.TRANSACTION_doLogining, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
        	}
        }
    }
}
