/*
 * Wraps one mtop call. build turns a data object into the request, registeListener sets who hears
 * the result, and startRequest sends it. A worker thread makes the blocking call and converts a
 * successful body into the given answer class. The result is then posted to the main thread, where
 * deliver picks one listener callback, unless cancelRequest was called first.
 */
package com.taobao.tao.remotebusiness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tao.remotebusiness.log.RequestLogUtil;

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopConvert;
import mtopsdk.mtop.util.ReflectUtil;

/**
 * One mtop request of a business: sent on its own thread, its answer converted to the answer class
 * and handed to the registered listener on the main thread, unless cancelled first.
 */
public class RemoteBusiness {
    /**
     * Shared by every instance, so that all deliveries run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public final MtopRequest request;
    public final MtopNetworkProp mtopProp = new MtopNetworkProp();
    public Class<?> clazz;
    private final Context context;
    private final String ttid;
    private IRemoteBaseListener listener;
    private int requestType;
    private int bizId;
    /**
     * Written by cancelRequest and read in deliver. Cancelling only stops delivery; the network
     * call itself still completes.
     */
    private volatile boolean cancelled;

    private RemoteBusiness(Context context, MtopRequest request, String ttid) {
        this.context = context;
        this.request = request;
        this.ttid = ttid;
    }

    public static RemoteBusiness build(Context context, IMTOPDataObject object, String ttid) {
        return new RemoteBusiness(context, ReflectUtil.convertToMtopRequest(object), ttid);
    }

    public RemoteBusiness registeListener(IRemoteBaseListener listener) {
        this.listener = listener;
        // Returns this, so the listener can be chained onto build(...).
        return this;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public int getRequestType() {
        return requestType;
    }

    public void startRequest(int requestType, Class<?> clazz) {
        // Both values are stored before the thread starts. The thread reads clazz from the field,
        // and a later startRequest on the same object would replace it.
        this.requestType = requestType;
        this.clazz = clazz;
        RequestLogUtil.logRequestInfo("startRequest", this, true, "bizId=" + bizId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call, which is why it runs on its own thread instead of the caller's.
                final MtopResponse response = Mtop.instance(context, ttid).build(request, ttid).syncRequest();
                // The body is parsed only when the API reports success; otherwise outDo is null.
                final BaseOutDo outDo = response.isApiSuccess() ? MtopConvert.jsonToOutputDO(response.getBytedata(), RemoteBusiness.this.clazz) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response, outDo);
                    }
                });
            }
        }, "RemoteBusiness").start();
    }

    private void deliver(MtopResponse response, BaseOutDo outDo) {
        // A local copy, so the null check and the call below both use the same listener.
        IRemoteBaseListener listener = this.listener;
        if (cancelled || listener == null) {
            return;
        }
        // Success needs both an API success and a parsed answer. If parsing gave null, the
        // response falls through to the error checks.
        if (response.isApiSuccess() && outDo != null) {
            listener.onSuccess(requestType, response, outDo, null);
        } else if (response.isSystemError() || response.isNetworkError() || response.isSessionInvalid()
                || response.isMtopSdkError() || response.isIllegelSign() || response.isExpiredRequest()) {
            // Network, session, signature, expiry and SDK failures all count as system errors; any
            // other failure goes to onError. All three callbacks get a null context.
            listener.onSystemError(requestType, response, null);
        } else {
            listener.onError(requestType, response, null);
        }
    }

    public void cancelRequest() {
        cancelled = true;
        RequestLogUtil.logRequestInfo("cancelRequest", this);
    }
}
