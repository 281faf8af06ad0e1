/*
 * IM environments with fixed int codes for storage; valueOf(int) maps a code back.
 */
package com.alibaba.tcms.env;

/**
 * The IM servers' environments, as the app picks them.
 */
public enum YWEnvType {
    ONLINE(0),
    PRE(1),
    TEST(2),
    DAILY(3);

    private final int value;

    YWEnvType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Example: 2 gives TEST; an unknown code such as 7 gives ONLINE.
     */
    public static YWEnvType valueOf(int value) {
        for (YWEnvType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return ONLINE;
    }
}
