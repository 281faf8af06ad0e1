/*
 * Injectable dependency with a single hook. It takes the message, a custom nick and the
 * conversation type and returns the display string; as a BaseDependency it is supplied through the
 * DI layer.
 */
package com.alibaba.mobileim.di.custom;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.wxlib.di.BaseDependency;

/**
 * 千牛注入的内核定制：短视频消息在通知栏和会话列表中显示的文字
 */
public interface IMQianniuDICoreAdvice extends BaseDependency {

    String getShortVideoNotificationAndConversationContentString(YWMessage ywMessage, String fromCustomNick, YWConversationType yWConversationType);
}
