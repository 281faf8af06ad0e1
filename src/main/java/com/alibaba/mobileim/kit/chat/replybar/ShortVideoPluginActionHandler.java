package com.alibaba.mobileim.kit.chat.replybar;

public class ShortVideoPluginActionHandler implements YWReplyBarPluginItemHandler {
}
