package com.alibaba.tcms.env;

/**
 * The push servers' environments; the stored index is the ordinal.
 */
public enum TcmsEnvType {
    ONLINE,
    PRE,
    TEST,
    DAILY
}
