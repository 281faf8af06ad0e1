/*
 * Sends requests over HTTP/1.1 by wrapping each ParcelableRequest in a RequestEntity and an
 * HttpTask. The constructor runs HttpInitializer with the context. syncSend returns the task's
 * sync() result directly. asyncSend chooses an executor by host: mtop hosts go to the priority
 * executor with a priority taken from the path, and all other hosts go to the extra executor.
 */
package anetwork.channel.http;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.aidl.adapter.ParcelableFutureResponse;
import anetwork.channel.entity.RequestEntity;
import anetwork.channel.entity.Task;
import anetwork.channel.util.HttpUtils;

import java.net.URL;
import java.security.InvalidParameterException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import mtopsdk.common.util.TBSdkLog;

public class HttpNetworkDelegate extends RemoteNetwork.Stub {
    private static final String TAG = "ANet.HttpNetworkDelegate";

    public HttpNetworkDelegate(Context context) {
        HttpInitializer.init(context);
    }

    @Override
    public NetworkResponse syncSend(ParcelableRequest request) throws InvalidParameterException, RemoteException {
        return this.buildTask(request, null).sync();
    }

    private HttpTask buildTask(ParcelableRequest request, ParcelableNetworkListener listener) {
        RequestEntity requestEntity = new RequestEntity(request, RequestEntity.PROTOCOL_HTTP_1_1);
        // Only the listener is passed on; the ParcelableObject and Handler slots are null.
        return new HttpTask(requestEntity, null, null, listener);
    }

    @Override
    public ParcelableFuture asyncSend(ParcelableRequest request, ParcelableNetworkListener listener) {
        URL url = request.getURL();
        HttpTask task = this.buildTask(request, listener);
        boolean mtopHost = HttpUtils.isMtopHost(url.getHost());
        ThreadPoolExecutor executor;
        if(mtopHost) {
            // Background API paths get background priority, which Task.compareTo orders after
            // normal tasks.
            if(HttpUtils.isBackgroundApi(url.getPath())) {
                task.setPriority(Task.TaskPriority.background);
            } else {
                task.setPriority(Task.TaskPriority.normal);
            }

            executor = ThreadPoolExecutorFactory.getPriorityThreadPoolExecutor();
        } else {
            executor = ThreadPoolExecutorFactory.getExtraThreadPoolExecutor();
        }

        Future future = null;
        try {
            // If submit throws, for example on rejection, the error is logged, future stays null
            // and onEnterQueue is skipped.
            future = executor.submit(task);
            // only mtop tasks hand their future to the queue
            Future queuedFuture = null;
            if(mtopHost) {
                queuedFuture = future;
            }

            task.onEnterQueue(queuedFuture);
        } catch (Exception e) {
            TBSdkLog.w("ANet.HttpNetworkDelegate", "submit task error:", e);
        }

        // Returned even when future is null.
        return new ParcelableFutureResponse(future);
    }
}
