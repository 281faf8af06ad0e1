package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

/**
 * Answers of a POST signed with the web token. When the server refuses the token (code 410) a
 * new token is fetched and the request is sent again, once.
 */
public class HttpPostWebTokenCallback extends WebTokenCallback {

    public HttpPostWebTokenCallback(EgoAccount account, String url, Map<String, String> params, IWxCallback callback) {
        super(account, url, params, callback);
    }

    @Override
    protected void resend(String url, Map<String, String> params, IWxCallback callback) {
        HttpChannel.getInstance().asyncPostRequest(url, params, callback);
    }
}
