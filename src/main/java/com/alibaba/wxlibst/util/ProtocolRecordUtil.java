package com.alibaba.wxlibst.util;

/**
 * Counts the packets the push channel sent and received.
 */
public class ProtocolRecordUtil {

    public static volatile long sendPackageCount;
    public static volatile long receivePackageCount;
}
