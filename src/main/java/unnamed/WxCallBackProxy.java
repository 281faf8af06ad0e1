/*
 * Client-side Binder proxy for IWxCallBack. onResult writes the bundle into a parcel and sends it
 * as transaction 1 to the remote object, then rethrows any exception the other side wrote into the
 * reply.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.mobileim.service.IWxCallBack;

/**
 * 另一进程里的命令回调
 */
public class WxCallBackProxy implements IWxCallBack {

    private final IBinder mRemote;

    public WxCallBackProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The receiving stub checks this token before reading the rest.
            data.writeInterfaceToken("com.alibaba.mobileim.service.IWxCallBack");
            if (bundle != null) {
                // A 1 followed by the bundle, or a 0 alone for null, tells the receiver whether a
                // bundle follows.
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 make this a synchronous call that waits for the reply.
            mRemote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool, even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
