/*
 * Wraps another callback for a tribe info update. The raw answer is checked, and only a tribe
 * response with return code 0 reaches the wrapped callback's onSuccess; everything else becomes
 * onError. Error and progress calls pass straight through, and every forward is skipped when the
 * wrapped callback is null.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;

/**
 * Answer of a tribe settings change (updateInfo): success when the server's return code is 0,
 * with the answer passed on; other codes become errors.
 */
public class UpdateTribeInfoCallback implements IWxCallback {

    private static final String TAG = "UpdateTribeInfoCallback";

    protected final IWxCallback callback;

    public UpdateTribeInfoCallback(IWxCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        if (result != null && result.length > 0 && result[0] instanceof ImRspTribe) {
            ImRspTribe rsp = (ImRspTribe) result[0];
            if (rsp.getRetcode() == 0) {
                // Resolves to the ImRspTribe overload, not back to this varargs method, so
                // subclasses can override that hook.
                onSuccess(rsp);
            } else {
                WxLog.d(TAG, "retcode " + rsp.getRetcode());
                onError(rsp.getRetcode(), "tribe operation failed: " + rsp.getRetcode());
            }
        } else {
            // Null, empty or wrongly typed results are reported with code 0.
            onError(0, "bad answer");
        }
    }

    protected void onSuccess(ImRspTribe rsp) {
        if (callback != null) {
            callback.onSuccess(rsp);
        }
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
