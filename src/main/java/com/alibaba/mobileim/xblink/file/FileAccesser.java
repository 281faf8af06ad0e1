package com.alibaba.mobileim.xblink.file;

public class FileAccesser {
}
