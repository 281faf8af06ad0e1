/*
 * Binder interface with a single call that hands a ParcelableSwitchHandler to the other side. Stub
 * is the receiving end: onTransact checks the interface token, turns the received binder back into
 * a handler and calls the implementation. Proxy is the calling end: it writes the token and the
 * handler's binder, sends the transaction and rethrows any exception from the reply. asInterface
 * chooses between the two, using an object in the same process directly and wrapping any other
 * binder in Proxy.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISwitchHandlerSetter extends IInterface
{
  public abstract void setSwitchHandler(ParcelableSwitchHandler handler)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ISwitchHandlerSetter
  {
    /**
     * The same token is written as a literal in each method, so every copy must change together.
     */
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ISwitchHandlerSetter";
    /**
     * The code must match between Proxy.setSwitchHandler and the case in onTransact.
     */
    static final int TRANSACTION_setSwitchHandler = 1;

    public Stub()
    {
      // Registers this object so queryLocalInterface in the same process returns it without IPC.
      attachInterface(this, "anetwork.channel.aidl.ISwitchHandlerSetter");
    }

    public static ISwitchHandlerSetter asInterface(IBinder binder)
    {
      // A null binder gives a null interface rather than a Proxy.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ISwitchHandlerSetter");
      if ((localInterface != null) && ((localInterface instanceof ISwitchHandlerSetter))) {
        return (ISwitchHandlerSetter)localInterface;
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
        // Answers a descriptor query with the interface name.
        reply.writeString("anetwork.channel.aidl.ISwitchHandlerSetter");
        return true;
      case TRANSACTION_setSwitchHandler:
        // Throws SecurityException if the caller's token differs.
        data.enforceInterface("anetwork.channel.aidl.ISwitchHandlerSetter");
        // A null binder becomes a null handler, so implementations must accept null.
        ParcelableSwitchHandler handler = ParcelableSwitchHandler.Stub.asInterface(data.readStrongBinder());
        setSwitchHandler(handler);
        // Writes the no-exception marker that Proxy consumes with readException.
        reply.writeNoException();
        return true;
      }
      // Unknown codes fall through to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ISwitchHandlerSetter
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

      public void setSwitchHandler(ParcelableSwitchHandler handler)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("anetwork.channel.aidl.ISwitchHandlerSetter");
          // A null handler is sent as a null binder.
          data.writeStrongBinder(handler != null ? handler.asBinder() : null);
          // The single binder argument must match its case in onTransact; flag 0 waits
          // for the reply.
          this.remote.transact(TRANSACTION_setSwitchHandler, data, reply, 0);
          // Rethrows an exception that the remote side reported.
          reply.readException();
        } finally {
          // Pooled parcels are returned even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
