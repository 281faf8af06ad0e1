/*
 * Stands in for the WeChat share library's client factory (tencent mm sdk): a plain stand-in whose
 * client finds no WeChat app, so it registers nothing and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }
}
