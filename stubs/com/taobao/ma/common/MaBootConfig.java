/*
 * Stands in for the barcode scanning engine's boot settings (taobao ma; the shrinker's
 * com.taobao.ma.common.a.a).
 */
package com.taobao.ma.common;

public class MaBootConfig {

    public boolean isDebug;
}
