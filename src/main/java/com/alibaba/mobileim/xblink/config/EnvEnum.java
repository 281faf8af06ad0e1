package com.alibaba.mobileim.xblink.config;

public class EnvEnum {
}
