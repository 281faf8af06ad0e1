package com.alibaba.tcms.vconn;

public interface ChannelConnectionListener {
}
