package com.alibaba.mobileim.xblink.extra.jsbridge;

public class WVServer {
}
