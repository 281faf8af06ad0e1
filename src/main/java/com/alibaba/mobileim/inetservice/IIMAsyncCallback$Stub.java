package com.alibaba.mobileim.inetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side. Subclasses implement the two response methods. No reply is written
 * because both callers send one-way.
 */
public abstract class IIMAsyncCallback$Stub extends Binder
implements IIMAsyncCallback {
    private static final String DESCRIPTOR = "com.alibaba.mobileim.inetservice.IIMAsyncCallback";
    static final int TRANSACTION_ResponseFail = 2;
    static final int TRANSACTION_ResponseSuccess = 1;

    public IIMAsyncCallback$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A binder from the same process comes back as the local object, so no marshalling is done.
     * Any other binder is wrapped in a proxy. A null binder gives null.
     */
    public static IIMAsyncCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IIMAsyncCallback) {
            return (IIMAsyncCallback)localInterface;
        }
        return new IIMAsyncCallback$Stub$Proxy(binder);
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
            case TRANSACTION_ResponseFail: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray returns null when the sender wrote a null array.
                this.ResponseFail(data.readInt(), data.readInt(), data.createByteArray());
                return true;
            }
            // This case leaves the switch and is handled by the lines below.
            case TRANSACTION_ResponseSuccess: 
        }
        data.enforceInterface(DESCRIPTOR);
        this.ResponseSuccess(data.readInt(), data.createByteArray());
        return true;
    }
}
