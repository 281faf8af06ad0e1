package com.alibaba.mobileim.channel.http;

public interface HttpPostWebTokenCallback {
}
