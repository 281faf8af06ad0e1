package com.alibaba.util;

public class FileTransferWxSdkProcesser {
}
