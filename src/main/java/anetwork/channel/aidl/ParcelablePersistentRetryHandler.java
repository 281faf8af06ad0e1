/*
 * Binder interface with a single call that fetches a retry URL string from the other side. Stub
 * answers in onTransact by checking the token, calling getRetryUrl and writing the marker and then
 * the string. Proxy sends the request, rethrows any reported exception and reads the string back.
 * asInterface returns a same-process object directly and wraps a remote binder in Proxy.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ParcelablePersistentRetryHandler extends IInterface
{
  public abstract String getRetryUrl()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelablePersistentRetryHandler
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelablePersistentRetryHandler";
    /**
     * The code must match the case in onTransact and Proxy.getRetryUrl.
     */
    static final int TRANSACTION_getRetryUrl = 1;

    public Stub()
    {
      attachInterface(this, "anetwork.channel.aidl.ParcelablePersistentRetryHandler");
    }

    public static ParcelablePersistentRetryHandler asInterface(IBinder binder)
    {
      // A null binder gives a null interface.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
      if ((localInterface != null) && ((localInterface instanceof ParcelablePersistentRetryHandler))) {
        return (ParcelablePersistentRetryHandler)localInterface;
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
        reply.writeString("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
        return true;
      case TRANSACTION_getRetryUrl:
        // Throws SecurityException if the caller's token differs.
        data.enforceInterface("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
        String retryUrl = getRetryUrl();
        reply.writeNoException();
        // The string, which may be null, follows the marker and is read in that order by Proxy.
        reply.writeString(retryUrl);
        return true;
      }
      // Unknown codes fall through to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ParcelablePersistentRetryHandler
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

      public String getRetryUrl() throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
          // Sends the token only.
          this.remote.transact(TRANSACTION_getRetryUrl, data, reply, 0);
          // Rethrows an exception reported by the remote side before the string is read.
          reply.readException();
          return reply.readString();
        } finally {
          // Pooled parcels are returned even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
