/*
 * Serves the remote network interface by running each incoming request over the ACCS protocol.
 * Every request is wrapped as a RequestEntity, sent through AccsRequest and returned as a future;
 * the blocking send reuses the asynchronous path and waits on that future.
 */
package anetwork.channel.accs;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.degrade.FutureResult;
import anetwork.channel.entity.RequestEntity;
import anetwork.channel.http.HttpInitializer;

import java.security.InvalidParameterException;

public class AccsDelegate extends RemoteNetwork.Stub{
    private static final String TAG = "ANet.AccsDelegate";

    /**
     * The HTTP layer is initialised with the given context when the delegate is built, before any
     * request can be sent.
     */
    public AccsDelegate(Context context) {
        HttpInitializer.init(context);
    }

    @Override
    public NetworkResponse syncSend(ParcelableRequest anetRequest) throws InvalidParameterException,
            RemoteException {
        // A null listener means the blocking caller gets its result only through the returned
        // future.
        ParcelableFuture parcelableFuture = asyncSend(anetRequest, null);

        NetworkResponse networkResponse = null;
        try {
            // Waits up to 20000 ms. A timeout or any other exception is printed and null is
            // returned instead of a response.
            networkResponse = parcelableFuture.get(20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkResponse;
    }

    @Override
    public ParcelableFuture asyncSend(ParcelableRequest anetRequest, ParcelableNetworkListener listener){
        // Tags the request with the ACCS protocol so that AccsRequest runs it over that channel.
        RequestEntity requestEntity = new RequestEntity(anetRequest, RequestEntity.PROTOCOL_ACCS);
        AccsRequest accsRequest = new AccsRequest(requestEntity, null, null, listener);
        return new FutureResult(accsRequest.async());
    }
}
