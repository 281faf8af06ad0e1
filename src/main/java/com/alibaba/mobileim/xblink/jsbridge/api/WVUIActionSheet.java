package com.alibaba.mobileim.xblink.jsbridge.api;

public class WVUIActionSheet {
}
