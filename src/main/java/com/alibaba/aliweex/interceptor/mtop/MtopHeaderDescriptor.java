/*
 * Builds the header list shown for MTOP traffic from one of three sources: a business request
 * object, a JSON request, or a response's header map. Pairs are appended straight to the inherited
 * list, so they skip the null-name and bracket handling of addHeader. The content type falls back
 * to JSON instead of plain text.
 */
package com.alibaba.aliweex.interceptor.mtop;

import android.util.Pair;

import com.alibaba.aliweex.interceptor.AbsHeadersDescriptor;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.RemoteBusiness;

import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

class MtopHeaderDescriptor extends AbsHeadersDescriptor {

    /**
     * Pairs are added in a fixed order: six request properties, then each data parameter, then the
     * request headers from the business properties. The boolean flags become "true" or "false"
     * strings.
     */
    public MtopHeaderDescriptor(RemoteBusiness business) {
        headers.clear();
        MtopRequest request = business.request;
        headers.add(new Pair<>("api-name", request.getApiName()));
        headers.add(new Pair<>("api-version", request.getVersion()));
        headers.add(new Pair<>("api-key", request.getKey()));
        headers.add(new Pair<>("need-ecode", "" + request.isNeedEcode()));
        headers.add(new Pair<>("need-session", "" + request.isNeedSession()));
        headers.add(new Pair<>("legal-request", "" + request.isLegalRequest()));
        for (Map.Entry<String, String> entry : request.dataParams.entrySet()) {
            headers.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        Map<String, String> rh = business.mtopProp.getRequestHeaders();
        for (Map.Entry<String, String> entry : rh.entrySet()) {
            headers.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
    }

    public MtopHeaderDescriptor(JSONObject request) {
        for (String key : request.keySet()) {
            Object val = request.get(key);
            // The nested param object is flattened. For example, {"api":"x","param":{"id":1}}
            // yields api=x and id=1, with no pair named param. A param that is not an object is
            // dropped.
            if ("param".equals(key)) {
                Object paramObj = request.get("param");
                if (paramObj != null && paramObj instanceof JSONObject) {
                    JSONObject param = (JSONObject) paramObj;
                    for (String paramK : param.keySet()) {
                        headers.add(new Pair<>(paramK, String.valueOf(param.get(paramK))));
                    }
                }
                continue;
            }
            headers.add(new Pair<>(key, String.valueOf(val)));
        }
        headers.add(new Pair<>("Content-Type", "application/json"));
    }

    /**
     * Leaves the list empty for subclasses that fill it themselves.
     */
    public MtopHeaderDescriptor() {

    }

    public MtopHeaderDescriptor(MtopResponse response) {
        Map<String, List<String>> respHeaders = response.getHeaderFields();
        // With no header map, the list stays empty and has no Content-Type pair, but contentType
        // still answers application/json through its fallback.
        if (respHeaders != null) {
            headers.clear();
            for (Map.Entry<String, List<String>> entry : respHeaders.entrySet()) {
                if (entry.getValue() != null) {
                    // A multi-valued header becomes one pair per value under the same name.
                    for (String arrv : entry.getValue()) {
                        headers.add(new Pair<>(entry.getKey(), arrv));
                    }
                } else {
                    headers.add(new Pair<String, String>(entry.getKey(), null));
                }
            }
            headers.add(new Pair<>("Content-Type", "application/json"));
        }
    }

    @Override
    public String contentType() {
        String contentType = firstHeaderValue("Content-Type");
        return contentType == null ? "application/json" : contentType;
    }

}
