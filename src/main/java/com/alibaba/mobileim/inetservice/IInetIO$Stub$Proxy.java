package com.alibaba.mobileim.inetservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client proxy for IInetIO. Each transaction code here must match the TRANSACTION_ constant in
 * IInetIO$Stub.
 */
class IInetIO$Stub$Proxy implements IInetIO {
    private IBinder mRemote;

    IInetIO$Stub$Proxy(IBinder binder) {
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
            // option comes after data. The stub reads cmdId, data, option, then the binder.
            parcel.writeInt(option);
            // Both branches write exactly one binder slot. A null callback is written as a null
            // binder, so the field count stays the same.
            if (callback != null) {
                binder = callback.asBinder();
                parcel.writeStrongBinder(binder);
                this.mRemote.transact(IInetIO$Stub.TRANSACTION_asyncCall, parcel, null, IBinder.FLAG_ONEWAY);
                return;
            }
            binder = null;
            parcel.writeStrongBinder(binder);
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_asyncCall, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.alibaba.mobileim.inetservice.IInetIO";
    }

    /**
     * Sent one-way, so this returns without waiting for the remote side. An exception there is not
     * reported here.
     */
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
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_login, parcel, null, IBinder.FLAG_ONEWAY);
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
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_logout, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void quit() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
            // Flag 0 makes the call synchronous. The caller blocks until the stub has run quit and
            // written the reply.
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_quit, parcel, reply, 0);
            // Rethrows an exception recorded in the reply. The stub writes writeNoException only
            // after quit returns.
            reply.readException();
            return;
        }
        finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }

    @Override
    public void relogin() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_relogin, parcel, null, IBinder.FLAG_ONEWAY);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void setAllotUrl(String allotUrl) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        // Setters use a reply parcel, so the remote setter has finished before this method
        // returns.
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.alibaba.mobileim.inetservice.IInetIO");
            parcel.writeString(allotUrl);
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setAllotUrl, parcel, reply, 0);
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
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setCliVersion, parcel, reply, 0);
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
            // writeByte pairs with readByte in the stub, so the value keeps its byte range.
            parcel.writeByte(devType);
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setDevtype, parcel, reply, 0);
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
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setOstype, parcel, reply, 0);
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
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setOsver, parcel, reply, 0);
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
            // A null service is sent as a null binder, and the stub then passes null to
            // setServiceObj.
            parcel.writeStrongBinder(service != null ? service.asBinder() : null);
            this.mRemote.transact(IInetIO$Stub.TRANSACTION_setServiceObj, parcel, reply, 0);
            reply.readException();
            return;
        }
        finally {
            reply.recycle();
            parcel.recycle();
        }
    }
}
