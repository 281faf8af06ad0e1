package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call that fetches a retry url from the other process.
 */
public abstract interface ParcelablePersistentRetryHandler extends IInterface
{
  public abstract String getRetryUrl()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelablePersistentRetryHandler
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelablePersistentRetryHandler";
    static final int TRANSACTION_getRetryUrl = 1;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly in the same
      // process.
      attachInterface(this, "anetwork.channel.aidl.ParcelablePersistentRetryHandler");
    }

    public static ParcelablePersistentRetryHandler asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
      // Same-process binder is used directly with no parceling; otherwise calls go through Proxy.
      if ((localIInterface != null) && ((localIInterface instanceof ParcelablePersistentRetryHandler))) {
        return (ParcelablePersistentRetryHandler)localIInterface;
      }
      return new Proxy(paramIBinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException
    {
      switch (paramInt1) {
      // Descriptor query: replies with the interface name only, without checking a token.
      case 1598968902:
        paramParcel2.writeString("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
        return true;
      case 1:
        paramParcel1.enforceInterface("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
        String str = getRetryUrl();
        paramParcel2.writeNoException();
        // The result is written after the no-exception marker, matching the order Proxy reads.
        paramParcel2.writeString(str);
        return true;
      }
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }

    private static class Proxy
      implements ParcelablePersistentRetryHandler
    {
      private IBinder remote;

      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public String getRetryUrl() throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
          localParcel1.writeInterfaceToken("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
          // Sends the token only; code 1 must match case 1 in onTransact.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return localParcel2.readString();
        } finally {
          // Both parcels are recycled even when transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
