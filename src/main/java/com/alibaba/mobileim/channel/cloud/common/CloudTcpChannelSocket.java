/*
 * Bridges a cloud request onto the IM socket's site-app call: request sends the parameters to the
 * path "cloudmessage/<cmd>", and an anonymous callback unpacks the CascRspSiteApp answer. A return
 * code of 0 hands the response data to the caller's onSuccess; any other code hands that same data
 * to onError as its text.
 */
package com.alibaba.mobileim.channel.cloud.common;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;

/**
 * Sends a cloud message request (command cmd, JSON parameters) over the IM socket to the cloud
 * service; the callback gets the service's JSON answer as text.
 */
public class CloudTcpChannelSocket {

    private static final String SERVICE = "cloudmessage";

    /**
     * callback must not be null, because the wrapper calls it without a check.
     */
    public static void request(EgoAccount account, final IWxCallback callback, int cmd, String param) {
        // For cmd 7 the path is "cloudmessage/7".
        SocketChannel.getInstance().reqCascSiteApp(account, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    CascRspSiteApp rsp = (CascRspSiteApp) result[0];
                    if (rsp.getRetcode() == 0) {
                        callback.onSuccess(rsp.getRspData());
                    } else {
                        callback.onError(rsp.getRetcode(), rsp.getRspData());
                    }
                } else {
                    // A missing or wrongly typed answer becomes code -1.
                    callback.onError(-1, "no answer");
                }
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        }, param, SERVICE + "/" + cmd, 10);
    }
}
