/*
 * Binder interface for sending command Bundles to the service and registering result callbacks,
 * plus a Stub that maps transaction codes to methods. Each incoming parcel must start with the
 * interface descriptor, then an int flag and, if that flag is nonzero, a Bundle. Registration
 * calls carry a callback binder before the flag. The calling side must write the same code numbers
 * and field order.
 */
package com.alibaba.mobileim.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWxCommandService extends IInterface
{
  public abstract void runCommand(Bundle bundle);

  public abstract void registerCallBack(IWxCallBack callBack, Bundle bundle);

  public abstract void cancelCommand(Bundle bundle);

  public abstract void unregisterCallBack(IWxCallBack callBack, Bundle bundle);

  public abstract void queryCommand(Bundle bundle);

  public abstract void stopCommand(Bundle bundle);

  public static abstract class Stub extends Binder
    implements IWxCommandService
  {
    public Stub()
    {
      // attachInterface lets queryLocalInterface on this binder return the object itself to
      // callers in the same process.
      attachInterface(this, "com.alibaba.mobileim.service.IWxCommandService");
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.alibaba.mobileim.service.IWxCommandService");
        return true;
      // The codes do not follow declaration order: 1 run, 2 cancel, 3 query, 4 stop, 5 register, 6
      // unregister.
      case 1:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        runCommand(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        cancelCommand(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        queryCommand(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        stopCommand(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        // The callback binder is read before the Bundle flag, matching argument order; a null
        // binder becomes a null callback through asInterface.
        registerCallBack(IWxCallBack.Stub.asInterface(data.readStrongBinder()),
          data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        // The no-exception marker is written only after the method returns normally.
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCommandService");
        unregisterCallBack(IWxCallBack.Stub.asInterface(data.readStrongBinder()),
          data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      }
    }
  }
}
