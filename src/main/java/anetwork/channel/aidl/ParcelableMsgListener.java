package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Two calls: onMsg passes a string, equalListener compares against another listener across
 * processes.
 */
public abstract interface ParcelableMsgListener extends IInterface
{
  public abstract void onMsg(String paramString)
    throws RemoteException;

  public abstract boolean equalListener(ParcelableMsgListener paramParcelableMsgListener)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelableMsgListener
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableMsgListener";
    static final int TRANSACTION_onMsg = 1;
    static final int TRANSACTION_equalListener = 2;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly in the same
      // process.
      attachInterface(this, "anetwork.channel.aidl.ParcelableMsgListener");
    }

    public static ParcelableMsgListener asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("anetwork.channel.aidl.ParcelableMsgListener");
      // Same-process binder is used directly with no parceling; otherwise calls go through Proxy.
      if ((localIInterface != null) && ((localIInterface instanceof ParcelableMsgListener))) {
        return (ParcelableMsgListener)localIInterface;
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
        paramParcel2.writeString("anetwork.channel.aidl.ParcelableMsgListener");
        return true;
      case 1:
        // Rejects a parcel whose interface token differs from the one Proxy writes.
        paramParcel1.enforceInterface("anetwork.channel.aidl.ParcelableMsgListener");
        String str = paramParcel1.readString();
        onMsg(str);
        paramParcel2.writeNoException();
        return true;
      case 2:
        paramParcel1.enforceInterface("anetwork.channel.aidl.ParcelableMsgListener");
        // A null binder becomes a null listener; a foreign one becomes a Proxy.
        ParcelableMsgListener localParcelableMsgListener = asInterface(paramParcel1.readStrongBinder());
        boolean bool = equalListener(localParcelableMsgListener);
        paramParcel2.writeNoException();
        // The boolean goes out as 1 or 0 after the no-exception marker; Proxy reads it in that
        // order.
        paramParcel2.writeInt(bool ? 1 : 0);
        return true;
      }
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }

    private static class Proxy
      implements ParcelableMsgListener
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

      public void onMsg(String paramString) throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
          localParcel1.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
          localParcel1.writeString(paramString);
          // Code 1 must match case 1 in onTransact; flag 0 waits for the reply.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        } finally {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public boolean equalListener(ParcelableMsgListener paramParcelableMsgListener) throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
          localParcel1.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
          // A null listener is sent as a null binder.
          localParcel1.writeStrongBinder(paramParcelableMsgListener != null ? paramParcelableMsgListener.asBinder() : null);
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          // Reads the exception marker first, so a remote exception is rethrown before the result
          // is read.
          return localParcel2.readInt() != 0;
        } finally {
          // Both parcels are recycled even when transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
