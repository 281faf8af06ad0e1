/*
 * A message sender that also lets callers add and remove security listeners.
 */
package com.alibaba.mobileim.conversation;

/**
 * 可能需要安全校验的消息发送
 */
public interface YWSecurityMessageSender extends YWMessageSender {

    void addSecurityListener(IYWSecurityListener listener);

    void removeSecurityListener(IYWSecurityListener listener);
}
