package com.alibaba.mobileim.kit.chat.replybar;

public class VoiceToTextPluginActionHandler implements YWReplyBarPluginItemHandler {
}
