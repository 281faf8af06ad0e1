package com.alibaba.mobileim.xblink.connect;

public class HttpConnectListener<T> {
}
