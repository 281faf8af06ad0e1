package com.alibaba.mobileim.xblink.connect;

public class HttpRequest {
}
