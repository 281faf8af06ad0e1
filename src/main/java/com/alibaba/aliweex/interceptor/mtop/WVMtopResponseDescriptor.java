/*
 * Parses a JSON result string and exposes it as an inspector response. Every top-level field
 * except data is copied into headers, and url, status, reason and cache flag are read from named
 * fields.
 */
package com.alibaba.aliweex.interceptor.mtop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.devtools.inspector.network.NetworkEventReporter;

class WVMtopResponseDescriptor extends MtopHeaderDescriptor implements NetworkEventReporter.InspectorResponse {

    private JSONObject result;
    private String id;

    public WVMtopResponseDescriptor(String result, String id) {
        this.result = JSON.parseObject(result);
        this.id = id;
        // Content-Type is added before the fields, so it wins the first-match name lookup even if
        // the result carries its own.
        addHeader("Content-Type", "application/json");
        for (String key : this.result.keySet()) {
            if (!"data".equals(key)) {
                addHeader(key, this.result.getString(key));
            }
        }
    }

    @Override
    public String requestId() {
        return id;
    }

    @Override
    public String url() {
        return this.result.getString("api");
    }

    @Override
    public int statusCode() {
        return this.result.getIntValue("code");
    }

    @Override
    public String reasonPhrase() {
        return this.result.getString("ret");
    }

    @Override
    public boolean connectionReused() {
        return false;
    }

    @Override
    public int connectionId() {
        return 0;
    }

    @Override
    public boolean fromDiskCache() {
        // Only the exact string "0" means not cached, so an absent field also counts as cached.
        return !"0".equals(this.result.getString("isFromCache"));
    }
}
