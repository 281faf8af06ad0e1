package com.alibaba.mobileim.channel.helper;

public interface WXMsgSendHandler {
}
