/*
 * Marshals a remote service's control interface across processes: setters for configuration
 * strings and a device type, login, logout, relogin, quit, and asyncCall, which sends a command
 * id, a byte payload and an option together with an IIMAsyncCallback. setServiceObj hands over an
 * IIMCallbackService for the other side to call. On the Stub side, both callback binders are read
 * with readStrongBinder and wrapped by their own interface's asInterface. The setters,
 * setServiceObj and quit are two-way: Proxy waits for a reply and calls readException on it.
 * login, logout, relogin and asyncCall are one-way, so the caller gets no result from them
 * directly.
 */
package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInetIO extends IInterface {

    void asyncCall(int cmdId, byte[] data, int option, IIMAsyncCallback callback) throws RemoteException;

    void setAllotUrl(String allotUrl) throws RemoteException;

    void setCliVersion(String cliVersion) throws RemoteException;

    void setDevtype(byte devType) throws RemoteException;

    void setOstype(String ostype) throws RemoteException;

    void setOsver(String osver) throws RemoteException;

    void setServiceObj(IIMCallbackService service) throws RemoteException;

    /**
     * Wire order is two strings, an int, then three strings; the login case in Stub reads them
     * back in exactly that sequence.
     */
    void login(String usrname, String password, int loginType,
               String appkey, String cliversion, String deviceId) throws RemoteException;

    void logout() throws RemoteException;

    void relogin() throws RemoteException;

    void quit() throws RemoteException;

    public static abstract class Stub extends Binder implements IInetIO {
        private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IInetIO";
        /**
         * The numbers do not follow the declaration order. Only these constants bind a method to
         * its code, and both Stub's switch and Proxy's transact calls refer to them.
         */
        static final int TRANSACTION_asyncCall = 1;
        static final int TRANSACTION_login = 2;
        static final int TRANSACTION_logout = 4;
        static final int TRANSACTION_quit = 11;
        static final int TRANSACTION_relogin = 3;
        static final int TRANSACTION_setAllotUrl = 8;
        static final int TRANSACTION_setCliVersion = 9;
        static final int TRANSACTION_setDevtype = 5;
        static final int TRANSACTION_setOstype = 7;
        static final int TRANSACTION_setOsver = 6;
        static final int TRANSACTION_setServiceObj = 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a binder in this process whose local interface is an IInetIO gives that
         * object directly, and any other binder gives a Proxy that parcels each call.
         */
        public static IInetIO asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IInetIO) {
                return (IInetIO) localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * There are two kinds of case. For codes whose Proxy passes a reply parcel (the setters,
         * setServiceObj and quit), the case calls writeNoException so the caller's readException
         * finds a valid header. The one-way codes write nothing to reply. Making a method two-way
         * means changing its Proxy call and adding writeNoException here together.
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
                case TRANSACTION_setServiceObj: {
                    data.enforceInterface(DESCRIPTOR);
                    // When the caller sent a null service, readStrongBinder yields null and
                    // asInterface returns null, so setServiceObj implementations must accept null.
                    this.setServiceObj(IIMCallbackService.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCliVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setCliVersion(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAllotUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setAllotUrl(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOstype: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setOstype(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOsver: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setOsver(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDevtype: {
                    data.enforceInterface(DESCRIPTOR);
                    // devType arrives as a single byte, matching writeByte in Proxy.setDevtype.
                    this.setDevtype(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.logout();
                    return true;
                }
                case TRANSACTION_relogin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.relogin();
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads are positional: usrname, password, loginType, appkey, cliversion,
                    // deviceId. Swapping two string reads would silently swap their values,
                    // because all five strings share a type.
                    this.login(data.readString(), data.readString(), data.readInt(), data.readString(), data.readString(), data.readString());
                    return true;
                }
                case TRANSACTION_asyncCall: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the write order in Proxy.asyncCall: cmdId, payload, option,
                    // then the callback binder. A null payload or a null callback arrives as null.
                    this.asyncCall(data.readInt(), data.createByteArray(), data.readInt(), IIMAsyncCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_quit: {
                    data.enforceInterface(DESCRIPTOR);
                    // quit runs while the caller is blocked in transact, and the reply header is
                    // written only after quit returns.
                    this.quit();
                    reply.writeNoException();
                    return true;
                }
            }
        }

    /**
     * Client proxy for IInetIO. Each transaction code here must match the TRANSACTION_ constant in
     * IInetIO.Stub.
     */
        static class Proxy implements IInetIO {
            /**
             * The remote binder every call is sent through; it is set once by the constructor and
             * returned by asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public void asyncCall(int cmdId, byte[] data, int option, IIMAsyncCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    IBinder binder;
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeInt(cmdId);
                    parcel.writeByteArray(data);
                    parcel.writeInt(option);
                    // Both branches write a binder slot after option, so the Stub's
                    // readStrongBinder always has something to read; without a callback, that slot
                    // holds a null binder.
                    if (callback != null) {
                        binder = callback.asBinder();
                        parcel.writeStrongBinder(binder);
                        // One-way with no reply parcel, so transact returns without waiting for
                        // the service. Since nothing is read back, any outcome can reach the
                        // caller only through the callback's methods.
                        this.mRemote.transact(Stub.TRANSACTION_asyncCall, parcel, null, IBinder.FLAG_ONEWAY);
                        return;
                    }
                    binder = null;
                    parcel.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_asyncCall, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so the same remote object can
                // be passed on in other Binder calls.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.alibaba.mobileim.inetservice.IInetIO";
            }

            @Override
            public void login(String usrname, String password, int loginType, String appkey, String cliversion, String deviceId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeString(usrname);
                    parcel.writeString(password);
                    parcel.writeInt(loginType);
                    parcel.writeString(appkey);
                    parcel.writeString(cliversion);
                    parcel.writeString(deviceId);
                    // One-way, so this returns without waiting for the service. No success or
                    // failure is reported here; readException is never called for login.
                    this.mRemote.transact(Stub.TRANSACTION_login, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    this.mRemote.transact(Stub.TRANSACTION_logout, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void quit() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                // Unlike the one-way calls, quit obtains a reply parcel and passes flags 0, so
                // transact blocks until the Stub has run quit and written its reply.
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    this.mRemote.transact(Stub.TRANSACTION_quit, parcel, reply, 0);
                    // readException throws if the reply carries an exception from the service
                    // side; otherwise it consumes the empty header that writeNoException wrote.
                    reply.readException();
                    return;
                }
                finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void relogin() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    this.mRemote.transact(Stub.TRANSACTION_relogin, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setAllotUrl(String allotUrl) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeString(allotUrl);
                    // Two-way like every setter: flags 0 plus a reply parcel, so setAllotUrl
                    // returns only after the Stub has stored the value and answered.
                    this.mRemote.transact(Stub.TRANSACTION_setAllotUrl, parcel, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setCliVersion(String cliVersion) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeString(cliVersion);
                    this.mRemote.transact(Stub.TRANSACTION_setCliVersion, parcel, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setDevtype(byte devType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    // The byte is written unchanged and read back with readByte; values outside
                    // the byte range cannot be expressed by this parameter type.
                    parcel.writeByte(devType);
                    this.mRemote.transact(Stub.TRANSACTION_setDevtype, parcel, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setOstype(String ostype) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeString(ostype);
                    this.mRemote.transact(Stub.TRANSACTION_setOstype, parcel, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setOsver(String osver) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    parcel.writeString(osver);
                    this.mRemote.transact(Stub.TRANSACTION_setOsver, parcel, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setServiceObj(IIMCallbackService service) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
                    // A null service goes out as a null binder, and the Stub turns it back into
                    // null through IIMCallbackService.Stub.asInterface.
                    parcel.writeStrongBinder(service != null ? service.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setServiceObj, parcel, reply, 0);
                    // Because setServiceObj is two-way, an exception reported in the reply
                    // surfaces here, so the caller knows whether registration went through.
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
