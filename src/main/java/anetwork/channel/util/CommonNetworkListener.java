/*
 * Passes each ParcelableNetworkListener callback through to a wrapped listener and does nothing
 * when that listener is null, in which case the boolean callbacks return false. The listener state
 * is asked for once in the constructor and cached; getListenerState returns that cached byte and
 * does not ask the wrapped listener again.
 */
package anetwork.channel.util;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableInputStream;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

public class CommonNetworkListener extends ParcelableNetworkListener.Stub {
    private static final String TAG = "ANet.CommonNetworkListener";
    ParcelableNetworkListener listener;
    /**
     * Bit flags that initState ORs in from the wrapped listener; the value stays 0 without a
     * listener or after a RemoteException.
     */
    protected byte state = 0;

    public CommonNetworkListener(ParcelableNetworkListener listener) {
        this.listener = listener;
        // A subclass override of initState runs here, before that subclass's own field
        // initializers.
        initState();
    }

    protected void initState() {
        if (listener != null) {
            try {
                this.state |= listener.getListenerState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A RemoteException thrown by the wrapped listener, here and in the other forwarding
     * callbacks, passes straight to the caller.
     */
    @Override
    public void onDataReceived(DefaultProgressEvent event, ParcelableObject object) throws RemoteException {
        if (listener != null) {
            this.listener.onDataReceived(event, object);
        }
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject object) throws RemoteException {
        if (listener != null) {
            this.listener.onFinished(event, object);
        }
    }

    @Override
    public boolean onResponseCode(int code, ParcelableHeader header, ParcelableObject object) throws RemoteException {
        if (listener != null) {
            return this.listener.onResponseCode(code, header, object);
        }
        return false;
    }

    @Override
    public void onInputStreamGet(ParcelableInputStream inputStream, ParcelableObject object) throws RemoteException {
        if (listener != null) {
            this.listener.onInputStreamGet(inputStream, object);
        }
    }

    @Override
    public boolean onDegrade(int nextCycle, String tag, String host, int recommonResult) throws RemoteException {
        if (listener != null) {
            return this.listener.onDegrade(nextCycle, tag, host, recommonResult);
        }
        return false;
    }

    @Override
    public byte getListenerState() throws RemoteException {
        return state;
    }

    @Override
    public boolean onDegradeRedirect() throws RemoteException {
        if (listener != null) {
            return this.listener.onDegradeRedirect();
        }
        return false;
    }

}
