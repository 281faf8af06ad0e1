package com.alibaba.mobileim.channel.message.share;

public class ShareMsgPacker {
}
