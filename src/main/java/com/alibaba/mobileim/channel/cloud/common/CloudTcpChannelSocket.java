package com.alibaba.mobileim.channel.cloud.common;

public class CloudTcpChannelSocket {
}
