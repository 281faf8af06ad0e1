package com.alibaba.tcms;

public class DeviceToken {
}
