package com.alibaba.tcms.client;

public class ServiceChooseHelper {
}
