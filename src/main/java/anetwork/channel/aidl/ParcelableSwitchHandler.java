package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call that looks up a switch value from three strings in the other process.
 */
public abstract interface ParcelableSwitchHandler extends IInterface
{
  public abstract String getSwitch(String paramString1, String paramString2, String paramString3)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelableSwitchHandler
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableSwitchHandler";
    static final int TRANSACTION_getSwitch = 1;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly in the same
      // process.
      attachInterface(this, "anetwork.channel.aidl.ParcelableSwitchHandler");
    }

    public static ParcelableSwitchHandler asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("anetwork.channel.aidl.ParcelableSwitchHandler");
      // Same-process binder is used directly with no parceling; otherwise calls go through Proxy.
      if ((localIInterface != null) && ((localIInterface instanceof ParcelableSwitchHandler))) {
        return (ParcelableSwitchHandler)localIInterface;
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
        paramParcel2.writeString("anetwork.channel.aidl.ParcelableSwitchHandler");
        return true;
      case 1:
        paramParcel1.enforceInterface("anetwork.channel.aidl.ParcelableSwitchHandler");
        // Read order must match the write order in Proxy.getSwitch: first, second, third argument.
        String str1 = paramParcel1.readString();
        String str2 = paramParcel1.readString();
        String str3 = paramParcel1.readString();
        String str4 = getSwitch(str1, str2, str3);
        paramParcel2.writeNoException();
        // The result follows the no-exception marker, matching the order Proxy reads.
        paramParcel2.writeString(str4);
        return true;
      }
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }

    private static class Proxy
      implements ParcelableSwitchHandler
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

      public String getSwitch(String paramString1, String paramString2, String paramString3) throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
          localParcel1.writeInterfaceToken("anetwork.channel.aidl.ParcelableSwitchHandler");
          // Swapping these writes would silently swap the arguments on the serving side.
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeString(paramString3);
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
