// Stand-in for the old Taobao client SDK's listener of a remote business request.
package com.taobao.business;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;

public interface IRemoteBusinessRequestListener {

    void onSuccess(BaseRemoteBusiness business, Object context, int requestType, Object data);

    void onError(BaseRemoteBusiness business, Object context, int requestType, ApiID apiId, ApiResult result);
}
