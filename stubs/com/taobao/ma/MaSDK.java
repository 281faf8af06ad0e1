/*
 * Stands in for the barcode scanning engine's set-up (taobao ma; the shrinker's com.taobao.ma.d.a):
 * it keeps the boot settings; decoding is done by MaAnalyzer with ZXing.
 */
package com.taobao.ma;

import com.taobao.ma.common.MaBootConfig;

public final class MaSDK {

    private static MaBootConfig sConfig;

    public static synchronized void init(MaBootConfig config) {
        sConfig = config;
    }
}
