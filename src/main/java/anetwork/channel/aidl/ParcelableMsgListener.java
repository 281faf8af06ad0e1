/*
 * Binder interface for a message listener with two calls: onMsg delivers a string, and
 * equalListener asks whether another listener counts as equal. Stub unpacks each call in
 * onTransact after checking the token and writes the results. Proxy packs the arguments, waits for
 * the reply and reads the exception marker before any result. asInterface returns a same-process
 * object directly and wraps remote binders in Proxy.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ParcelableMsgListener extends IInterface
{
  public abstract void onMsg(String msg)
    throws RemoteException;

  public abstract boolean equalListener(ParcelableMsgListener listener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelableMsgListener
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableMsgListener";
    static final int TRANSACTION_onMsg = 1;
    /**
     * Each code must match its case in onTransact and its Proxy method.
     */
    static final int TRANSACTION_equalListener = 2;

    public Stub()
    {
      attachInterface(this, "anetwork.channel.aidl.ParcelableMsgListener");
    }

    public static ParcelableMsgListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableMsgListener");
      if ((localInterface != null) && ((localInterface instanceof ParcelableMsgListener))) {
        return (ParcelableMsgListener)localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString("anetwork.channel.aidl.ParcelableMsgListener");
        return true;
      case TRANSACTION_onMsg:
        data.enforceInterface("anetwork.channel.aidl.ParcelableMsgListener");
        // A null string crosses as null.
        String msg = data.readString();
        onMsg(msg);
        reply.writeNoException();
        return true;
      case TRANSACTION_equalListener:
        data.enforceInterface("anetwork.channel.aidl.ParcelableMsgListener");
        // If the binder belongs to this process, asInterface returns the local listener object;
        // otherwise it returns a Proxy, and null stays null.
        ParcelableMsgListener listener = asInterface(data.readStrongBinder());
        boolean equal = equalListener(listener);
        reply.writeNoException();
        // The boolean is written after the marker as 1 or 0, matching Proxy's readException
        // followed by readInt.
        reply.writeInt(equal ? 1 : 0);
        return true;
      }
      // Unknown codes fall through to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ParcelableMsgListener
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onMsg(String msg) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
          // Flag 0 on the call below makes onMsg block until the other side has handled the
          // message.
          data.writeString(msg);
          // Flag 0 waits for the reply.
          this.remote.transact(TRANSACTION_onMsg, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean equalListener(ParcelableMsgListener listener) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
          // A null listener is sent as a null binder.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(TRANSACTION_equalListener, data, reply, 0);
          reply.readException();
          // Any non-zero int is read as true.
          return reply.readInt() != 0;
        } finally {
          // Pooled parcels are returned even when transact or readInt throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
