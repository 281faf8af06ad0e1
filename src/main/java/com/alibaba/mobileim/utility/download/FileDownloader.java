package com.alibaba.mobileim.utility.download;

public class FileDownloader {
}
