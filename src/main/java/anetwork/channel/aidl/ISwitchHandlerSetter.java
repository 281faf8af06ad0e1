package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call that hands a switch handler across processes; Stub serves it, Proxy sends it.
 */
public abstract interface ISwitchHandlerSetter extends IInterface
{
  public abstract void setSwitchHandler(ParcelableSwitchHandler paramParcelableSwitchHandler)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ISwitchHandlerSetter
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ISwitchHandlerSetter";
    static final int TRANSACTION_setSwitchHandler = 1;

    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly in the same
      // process.
      attachInterface(this, "anetwork.channel.aidl.ISwitchHandlerSetter");
    }

    public static ISwitchHandlerSetter asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("anetwork.channel.aidl.ISwitchHandlerSetter");
      // Same-process binder is used directly with no parceling; otherwise calls go through Proxy.
      if ((localIInterface != null) && ((localIInterface instanceof ISwitchHandlerSetter))) {
        return (ISwitchHandlerSetter)localIInterface;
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
        paramParcel2.writeString("anetwork.channel.aidl.ISwitchHandlerSetter");
        return true;
      case 1:
        paramParcel1.enforceInterface("anetwork.channel.aidl.ISwitchHandlerSetter");
        // A null binder arrives as a null handler.
        ParcelableSwitchHandler localParcelableSwitchHandler = ParcelableSwitchHandler.Stub.asInterface(paramParcel1.readStrongBinder());
        setSwitchHandler(localParcelableSwitchHandler);
        paramParcel2.writeNoException();
        return true;
      }
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }

    private static class Proxy
      implements ISwitchHandlerSetter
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

      public void setSwitchHandler(ParcelableSwitchHandler paramParcelableSwitchHandler)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
          localParcel1.writeInterfaceToken("anetwork.channel.aidl.ISwitchHandlerSetter");
          localParcel1.writeStrongBinder(paramParcelableSwitchHandler != null ? paramParcelableSwitchHandler.asBinder() : null);
          // Code 1 and the single binder argument must match case 1 in onTransact; flag 0 waits
          // for the reply.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        } finally {
          // Both parcels are recycled even when transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
