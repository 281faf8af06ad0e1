// Stand-in for the old Taobao client SDK's API gateway client. The gateway is not reachable from this build: every call is
// answered with a network error.
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

public class ApiRequestMgr {
    private static final String TAG = "ApiRequestMgr";
    private static final ApiRequestMgr instance = new ApiRequestMgr();

    public static ApiRequestMgr getInstance() {
        return instance;
    }

    public Object syncConnect(MTOPConnectorHelper helper, ApiProperty property) {
        Object input = helper == null ? null : helper.getInputObj();
        TaoLog.Logi(TAG, "syncConnect " + (input == null ? null : input.getClass().getName()) + ": no gateway");
        return new ApiResult(ApiResult.NETWORK_ERROR, "ANDROID_SYS_NETWORK_ERROR", "api gateway unavailable");
    }

    /** Drops the answer of the request apiID (none when null). */
    public void cancelConnect(ApiID apiID) {
        if (apiID != null) {
            apiID.cancel();
        }
    }
}
