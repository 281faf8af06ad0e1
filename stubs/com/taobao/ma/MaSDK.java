/*
 * Stands in for the barcode scanning engine's set-up (taobao ma; the shrinker's com.taobao.ma.d.a):
 * a plain stand-in, as this build has no decoding engine; it keeps the boot settings.
 */
package com.taobao.ma;

import com.taobao.ma.common.MaBootConfig;

public final class MaSDK {

    private static MaBootConfig sConfig;

    public static synchronized void init(MaBootConfig config) {
        sConfig = config;
    }
}
