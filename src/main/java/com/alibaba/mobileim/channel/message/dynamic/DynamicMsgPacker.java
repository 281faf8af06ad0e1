package com.alibaba.mobileim.channel.message.dynamic;

public class DynamicMsgPacker {
}
