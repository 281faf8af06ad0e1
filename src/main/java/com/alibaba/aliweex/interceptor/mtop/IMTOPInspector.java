package com.alibaba.aliweex.interceptor.mtop;

/**
 * Shows a page's mtop requests and their answers in the Weex debugging tools, when they run.
 */
interface IMTOPInspector {

    void onRequest(InspectorRequest request);

    void onResponse(InspectorResponse response);

    boolean isEnabled();

    class InspectorRequest {
        String api;
        String method;
        Object headers;
    }

    class InspectorResponse {
        String api;
        int statusCode;
        String data;
    }
}
