package com.alibaba.tcms.heart;

public class HeartbeatManager {
}
