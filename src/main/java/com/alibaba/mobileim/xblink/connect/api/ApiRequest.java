package com.alibaba.mobileim.xblink.connect.api;

public class ApiRequest {
}
