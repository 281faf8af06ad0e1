package com.alibaba.mobileim.xblink.webview;

public class XBHybridViewController {
}
