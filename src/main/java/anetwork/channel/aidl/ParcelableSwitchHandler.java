/*
 * Binder interface with a single call that looks up a switch value from three strings. Stub reads
 * the three strings in onTransact after checking the token, calls getSwitch and writes the marker
 * and then the result. Proxy writes the token and the strings in the same order, waits for the
 * reply and reads the result after rethrowing any reported exception. asInterface returns a
 * same-process object directly and wraps a remote binder in Proxy.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ParcelableSwitchHandler extends IInterface
{
  public abstract String getSwitch(String paramString1, String paramString2, String paramString3)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ParcelableSwitchHandler
  {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableSwitchHandler";
    /**
     * The code must match the case in onTransact and Proxy.getSwitch.
     */
    static final int TRANSACTION_getSwitch = 1;

    public Stub()
    {
      attachInterface(this, "anetwork.channel.aidl.ParcelableSwitchHandler");
    }

    public static ParcelableSwitchHandler asInterface(IBinder binder)
    {
      // A null binder gives a null interface.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableSwitchHandler");
      if ((localInterface != null) && ((localInterface instanceof ParcelableSwitchHandler))) {
        return (ParcelableSwitchHandler)localInterface;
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
        reply.writeString("anetwork.channel.aidl.ParcelableSwitchHandler");
        return true;
      case TRANSACTION_getSwitch:
        // Throws SecurityException if the caller's token differs.
        data.enforceInterface("anetwork.channel.aidl.ParcelableSwitchHandler");
        // The strings are read in the order Proxy writes them; changing the order on one side
        // alone would swap the arguments.
        String str1 = data.readString();
        String str2 = data.readString();
        String str3 = data.readString();
        String switchValue = getSwitch(str1, str2, str3);
        reply.writeNoException();
        // The result, possibly null, follows the no-exception marker.
        reply.writeString(switchValue);
        return true;
      }
      // Unknown codes fall through to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ParcelableSwitchHandler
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

      public String getSwitch(String paramString1, String paramString2, String paramString3) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("anetwork.channel.aidl.ParcelableSwitchHandler");
          // The write order here fixes the argument positions that onTransact reads.
          data.writeString(paramString1);
          data.writeString(paramString2);
          data.writeString(paramString3);
          // Flag 0 blocks until the reply arrives.
          this.remote.transact(TRANSACTION_getSwitch, data, reply, 0);
          reply.readException();
          // The result is read only after readException has confirmed that no exception was
          // reported.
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
