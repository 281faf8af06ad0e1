package com.alibaba.mobileim.channel.cloud.itf;

public class CloudGetQStatRequest {
}
