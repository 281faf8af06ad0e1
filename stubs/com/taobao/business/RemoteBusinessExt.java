// Stand-in for the old Taobao client SDK's remote business: sends one typed request through the
// API gateway client and hands the typed answer, or the failed result, to the listener. Requests
// run on their own thread unless the business is synchronous.
package com.taobao.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.i.IMTOPDataObject;

public class RemoteBusinessExt extends BaseRemoteBusiness {
    private boolean synchronization = true;

    public RemoteBusinessExt(Application application) {
        super(application);
    }

    public void setSynchronization(boolean synchronization) {
        this.synchronization = synchronization;
    }

    public ApiID startRequest(final Object context, final ApiProperty property, String sid, final int requestType,
                              IMTOPDataObject input, Class<?> outClass, RequestMode mode) {
        final ApiID apiId = new ApiID(input == null ? null : input.getClass().getName());
        final MTOPConnectorHelper helper = new MTOPConnectorHelper(outClass);
        helper.setInputObj(input);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                Object result = ApiRequestMgr.getInstance().syncConnect(helper, property);
                IRemoteBusinessRequestListener listener = mRequestListener;
                if (listener == null || !(result instanceof ApiResult)) {
                    return;
                }
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess() && apiResult.isApiSuccess()) {
                    listener.onSuccess(RemoteBusinessExt.this, context, requestType, apiResult.data);
                } else {
                    listener.onError(RemoteBusinessExt.this, context, requestType, apiId, apiResult);
                }
            }
        };
        if (synchronization) {
            request.run();
        } else {
            new Thread(request, "RemoteBusinessExt").start();
        }
        return apiId;
    }
}
