package com.alibaba.mobileim.xplugin.support;

public interface IXDeviceMsgBProcesser {
}
