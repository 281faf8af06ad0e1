package com.alibaba.mobileim.xblink.offlinepackage.zipapp;

public class XBZipAppFileManager {
}
