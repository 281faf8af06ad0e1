package com.alibaba.mobileim.channel.message.share;

public interface ISharePackerMsg {
}
