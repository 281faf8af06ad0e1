package com.alibaba.mobileim.kit.chat.replybar;

public class VideoChatPluginActionHandler implements YWReplyBarPluginItemHandler {
}
