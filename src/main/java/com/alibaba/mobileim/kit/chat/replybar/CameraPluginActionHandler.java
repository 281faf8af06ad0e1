package com.alibaba.mobileim.kit.chat.replybar;

public class CameraPluginActionHandler implements YWReplyBarPluginItemHandler {
}
