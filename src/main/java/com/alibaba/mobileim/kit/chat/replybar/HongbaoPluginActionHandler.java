package com.alibaba.mobileim.kit.chat.replybar;

public class HongbaoPluginActionHandler implements YWReplyBarPluginItemHandler {
}
