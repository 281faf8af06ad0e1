package com.alibaba.mobileim.kit.chat.replybar;

public class ProfileCardPluginActionHandler implements YWReplyBarPluginItemHandler {
}
