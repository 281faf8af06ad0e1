// Stand-in for the old Taobao client SDK's asynchronous API caller: sends a typed request to the
// mtop gateway stand-in in this process, as the signed-in user, and hands the typed answer to the
// listener on the main thread unless the call was cancelled first.
package android.taobao.apirequest;

import android.os.Handler;
import android.os.Looper;
import android.taobao.common.i.IMTOPDataObject;
import android.taobao.util.TaoLog;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mtopsdk.gateway.MtopGateway;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.ReflectUtil;
import mtopsdk.xstate.XState;

public class ApiProxy {
    private static final String TAG = "ApiProxy";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<ApiID> cancelled = Collections.synchronizedSet(new HashSet<ApiID>());

    public ApiProxy(Object context) {
    }

    public ApiID asyncApiCall(final IMTOPDataObject input, final Class<?> outClass, final MultiTaskAsyncDataListener listener) {
        final MtopRequest request = ReflectUtil.convertToMtopRequest(input);
        final ApiID apiId = new ApiID(request.getApiName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = new MtopResponse(MtopGateway.getInstance().call(request.getApiName(),
                        request.getVersion(), request.getData(), XState.getUserId()));
                final ApiResult result = new ApiResult(200, response.getRetCode(), response.getRetMsg());
                try {
                    result.data = new Gson().fromJson(new String(response.getBytedata(), "UTF-8"), outClass);
                } catch (Exception e) {
                    TaoLog.Logw(TAG, "answer of " + request.getApiName() + " does not parse: " + e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled.remove(apiId) && listener != null) {
                            listener.onDataArrive(ApiProxy.this, result);
                        }
                    }
                });
            }
        }, TAG).start();
        return apiId;
    }

    public void cancelApiCall(ApiID apiId) {
        cancelled.add(apiId);
    }
}
