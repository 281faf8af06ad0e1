/*
 * Resends a GET once the web token is renewed: the base class detects the refusal and refreshes
 * the token, and this subclass reissues the request asynchronously with the new token among its
 * parameters.
 */
package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

/**
 * Answers of a GET signed with the web token; see HttpPostWebTokenCallback.
 */
public class HttpGetWebTokenCallback extends WebTokenCallback {

    public HttpGetWebTokenCallback(EgoAccount account, String url, Map<String, String> params, IWxCallback callback) {
        super(account, url, params, callback);
    }

    @Override
    protected void resend(String url, Map<String, String> params, IWxCallback callback) {
        HttpChannel.getInstance().asyncGetRequest(url, params, callback);
    }
}
