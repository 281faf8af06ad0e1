package com.alibaba.mobileim.xblink.thread;

public class WVFixedThreadPool {
}
