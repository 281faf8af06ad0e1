package com.alibaba.mobileim.kit.chat.replybar;

public class VoiceChatPluginActionHandler implements YWReplyBarPluginItemHandler {
}
