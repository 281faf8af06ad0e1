package com.alibaba.tcms.service;

public class KeepAliveService {
}
