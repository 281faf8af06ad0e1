/*
 * Exposes the MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package com.alibaba.mobileim;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE="com.alibaba.mobileim.permission.MIPUSH_RECEIVE";
    }
}
