package com.alibaba.mobileim.channel.http;

public class HttpTokenManager {
}
