package com.alibaba.mobileim.xblink.cache;

public class FileCache {
}
