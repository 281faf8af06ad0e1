/*
 * Stands in for the WeChat share library's send-message request (tencent mm sdk).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
