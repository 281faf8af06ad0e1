package com.alibaba.tcms.service;

public class LocalHandlerManager {
}
