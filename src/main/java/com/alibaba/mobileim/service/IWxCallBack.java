/*
 * Binder interface through which a result Bundle is handed back to a client, plus a Stub that
 * unpacks incoming calls into onResult. asInterface returns the local object when the binder lives
 * in the same process, and otherwise wraps it in WxCallBackProxy.
 */
package com.alibaba.mobileim.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.WxCallBackProxy;

public interface IWxCallBack extends IInterface
{
  public abstract void onResult(Bundle bundle)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IWxCallBack
  {
    public Stub()
    {
      attachInterface(this, "com.alibaba.mobileim.service.IWxCallBack");
    }

    public static IWxCallBack asInterface(IBinder binder)
    {
      // A null binder yields a null callback rather than a proxy.
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.alibaba.mobileim.service.IWxCallBack");
      if ((iin != null) && ((iin instanceof IWxCallBack)))
        return (IWxCallBack)iin;
      return new WxCallBackProxy(binder);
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
        reply.writeString("com.alibaba.mobileim.service.IWxCallBack");
        return true;
      // Code 1 is onResult. The leading int says whether a Bundle follows, so 0 delivers null, and
      // enforceInterface rejects a parcel that does not start with this descriptor.
      case 1:
        data.enforceInterface("com.alibaba.mobileim.service.IWxCallBack");
        onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
      }
    }
  }
}
