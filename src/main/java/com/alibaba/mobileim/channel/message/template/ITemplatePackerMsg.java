package com.alibaba.mobileim.channel.message.template;

public interface ITemplatePackerMsg {
}
