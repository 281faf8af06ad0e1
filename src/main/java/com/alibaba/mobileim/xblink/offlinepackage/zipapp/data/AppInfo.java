package com.alibaba.mobileim.xblink.offlinepackage.zipapp.data;

public class AppInfo {
}
