package com.alibaba.mobileim.channel.message.template;

public class TemplateMsgPacker {
}
