/*
 * Wraps an MTOP response as an inspector response. Headers come from the response through the
 * parent constructor, and status, reason and cache origin are read from the response on each call,
 * next to a caller-supplied id and url.
 */
package com.alibaba.aliweex.interceptor.mtop;

import com.taobao.weex.devtools.inspector.network.NetworkEventReporter;

import mtopsdk.mtop.domain.MtopResponse;

class MtopResponseDescriptor extends MtopHeaderDescriptor implements NetworkEventReporter.InspectorResponse {

    private MtopResponse response;
    private String id;
    private String url;

    public MtopResponseDescriptor(MtopResponse response, String id, String url) {
        super(response);
        this.response = response;
        this.id = id;
        this.url = url;
    }

    @Override
    public String requestId() {
        return id;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public int statusCode() {
        return response.getResponseCode();
    }

    @Override
    public String reasonPhrase() {
        return response.getRetCode();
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
        // Any source other than a network request is reported as coming from cache.
        return response.getSource() != MtopResponse.ResponseSource.NETWORK_REQUEST;
    }
}
