/*
 * Stands in for the WeChat share library's client (tencent mm sdk): a plain stand-in; this build
 * does not talk to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    /** The API level of the installed WeChat app, 0 when there is none. */
    int getWXAppSupportAPI();
}
