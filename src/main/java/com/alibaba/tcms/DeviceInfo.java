package com.alibaba.tcms;

public class DeviceInfo {
}
