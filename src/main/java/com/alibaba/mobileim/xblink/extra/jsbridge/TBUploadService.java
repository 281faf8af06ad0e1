package com.alibaba.mobileim.xblink.extra.jsbridge;

import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;
import com.alibaba.mobileim.xblink.jsbridge.api.WVCamera;
import com.alibaba.mobileim.xblink.jsbridge.api.WVUploadService;

/**
 * Uploads page photos to the app's file server, which comes with the server work; until then an
 * upload answers that the server cannot be reached.
 */
public class TBUploadService extends WVUploadService {

    @Override
    public void doUpload(WVCamera.UploadParams params, WVCallBackContext callback) {
        WVResult result = new WVResult();
        result.setResult("HY_NO_NETWORK");
        callback.error(result);
    }
}
