package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the callback service. Each case reads its arguments in the order the proxy
 * wrote them.
 */
public abstract class IIMCallbackService$Stub extends Binder implements IIMCallbackService {

    private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IIMCallbackService";

    static final int TRANSACTION_doAction = 1;

    static final int TRANSACTION_loginSuccess = 2;

    static final int TRANSACTION_loginFail = 3;

    static final int TRANSACTION_logonKickedOff = 4;

    static final int TRANSACTION_reconnLoginSuccess = 5;
    
    static final int TRANSACTION_doLogining = 6;

    public IIMCallbackService$Stub() {
        // Registers this object under DESCRIPTOR, so that asInterface in the same process returns
        // it directly.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IIMCallbackService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IIMCallbackService) {
            return (IIMCallbackService) localInterface;
        }
        return new IIMCallbackService$Stub$Proxy(binder);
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
            // No case writes a reply, because every proxy method sends one-way.
            case TRANSACTION_doAction: {
                // enforceInterface throws if the token in the parcel does not match DESCRIPTOR,
                // and it runs before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                this.doAction(data.readInt(), data.createByteArray());
                return true;
            }
            case TRANSACTION_loginSuccess: {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so these reads follow the proxy's write
                // order.
                this.loginSuccess(data.readString(), data.readString(), data.readString(), data.createStringArray(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString(), data.readLong());
                return true;
            }
            case TRANSACTION_loginFail: {
                data.enforceInterface(DESCRIPTOR);
                this.loginFail(data.readString(), data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                return true;
            }
            case TRANSACTION_logonKickedOff: {
                data.enforceInterface(DESCRIPTOR);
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
}
