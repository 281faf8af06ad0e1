/*
 * Holds the body text and id of one quick reply and returns them through the IFastReply binder
 * stub.
 */
package com.aliyun.mobile.imservice;

public class FastReply extends IFastReply.Stub {
    String body;
    long id;

    @Override
    public String getFastReplyBody() {
        return body;
    }

    @Override
    public long getFastReplyId() {
        return id;
    }

}
