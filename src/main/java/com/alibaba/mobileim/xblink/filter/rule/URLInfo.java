package com.alibaba.mobileim.xblink.filter.rule;

public class URLInfo {
}
