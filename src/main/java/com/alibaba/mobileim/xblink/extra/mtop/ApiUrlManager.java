package com.alibaba.mobileim.xblink.extra.mtop;

import com.alibaba.mobileim.xblink.connect.api.ApiRequest;
import com.alibaba.mobileim.xblink.connect.api.WVApiWrapper;

/**
 * URLs of the gateway APIs of the file upload.
 */
public class ApiUrlManager {

    /** The request for an upload token of the device or file uniqueKey. */
    public static String getUploadTokenUrl(String uniqueKey) {
        ApiRequest request = new ApiRequest();
        request.addParam("api", "com.taobao.mtop.getUploadFileToken");
        request.addParam("v", "2.0");
        request.addDataParam("uniqueKey", uniqueKey);
        return WVApiWrapper.formatUrl(request, MtopApiAdapter.class);
    }

    /** The upload request of uniqueKey with an upload token. */
    public static String getUploadUrl(String uniqueKey, String accessToken) {
        ApiRequest request = new ApiRequest();
        request.addParam("api", "com.taobao.mtop.uploadFile");
        request.addParam("v", "2.0");
        request.addDataParam("uniqueKey", uniqueKey);
        request.addDataParam("accessToken", accessToken);
        return WVApiWrapper.formatUrl(request, MtopApiAdapter.class);
    }
}
