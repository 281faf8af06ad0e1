package com.alibaba.wxlibst.util;

public class ProtocolRecordUtil {
}
