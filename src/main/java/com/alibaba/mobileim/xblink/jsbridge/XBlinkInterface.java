package com.alibaba.mobileim.xblink.jsbridge;

public class XBlinkInterface {
}
