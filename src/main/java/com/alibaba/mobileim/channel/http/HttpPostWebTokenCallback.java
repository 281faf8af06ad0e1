package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.Map;

/**
 * Answers of a POST signed with the web token. When the server refuses the token (code 410) a
 * new token is fetched and the request is sent again, once (with its files, when it had any).
 */
public class HttpPostWebTokenCallback extends WebTokenCallback {

    private final Map<String, String> mFiles;

    public HttpPostWebTokenCallback(EgoAccount account, String url, Map<String, String> params, IWxCallback callback) {
        this(account, url, params, null, callback);
    }

    /**
     * @param files the files of the request (form field name to local path)
     */
    public HttpPostWebTokenCallback(EgoAccount account, String url, Map<String, String> params,
                                    Map<String, String> files, IWxCallback callback) {
        super(account, url, params, callback);
        mFiles = files;
    }

    @Override
    protected void resend(final String url, final Map<String, String> params, final IWxCallback callback) {
        if (mFiles == null || mFiles.isEmpty()) {
            HttpChannel.getInstance().asyncPostRequest(url, params, callback);
            return;
        }
        WXThreadPoolMgr.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpChannel.getInstance().syncPostRequest(url, params, mFiles, callback);
            }
        });
    }
}
