package com.alibaba.mobileim.xblink.jsbridge.wxapi;

public class WXCommunication {
}
