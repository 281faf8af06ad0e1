package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Dispatches incoming IInetIO transactions. Cases that call writeNoException pair with proxy
 * methods that read a reply. The one-way cases write nothing.
 */
public abstract class IInetIO$Stub extends Binder implements IInetIO {
    private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IInetIO";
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

    public IInetIO$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IInetIO asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IInetIO) {
            return (IInetIO) localInterface;
        }
        return new IInetIO$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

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
                // The binder becomes the local object when it is in the same process, and a proxy
                // otherwise. Calls through a proxy go out one-way.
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
                this.setDevtype(data.readByte());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_logout: {
                // No reply is written, because logout, relogin, login and asyncCall arrive
                // one-way.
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
                this.login(data.readString(), data.readString(), data.readInt(), data.readString(), data.readString(), data.readString());
                return true;
            }
            case TRANSACTION_asyncCall: {
                data.enforceInterface(DESCRIPTOR);
                // Reads cmdId, data, option, then callback, which is the order the proxy wrote
                // them. A null binder yields a null callback.
                this.asyncCall(data.readInt(), data.createByteArray(), data.readInt(), IIMAsyncCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            }
            case TRANSACTION_quit: {
                data.enforceInterface(DESCRIPTOR);
                this.quit();
                // This runs only after quit returns. If quit throws, the line is skipped.
                reply.writeNoException();
                return true;
            }
        }
    }
}
