package com.alibaba.tcms.vconn;

public class VConnListenerManager {
}
