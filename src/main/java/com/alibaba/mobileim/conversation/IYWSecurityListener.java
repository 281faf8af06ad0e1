/*
 * Receives the message id, plus a URL and a string for a required verification step.
 */
package com.alibaba.mobileim.conversation;

/**
 * 发消息需要安全校验时的监听
 */
public interface IYWSecurityListener {

    void onNeedAuthCheck(long msgId, String url, String ticket);
}
