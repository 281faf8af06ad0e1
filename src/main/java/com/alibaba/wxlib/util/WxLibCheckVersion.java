/*
 * In debug builds only, throws an Error when the caller's declared version differs from the fixed
 * one in doCheck; release builds skip the check.
 */
package com.alibaba.wxlib.util;

public final class WxLibCheckVersion {
    public static final void doCheck(String declareVersion) {
        if (!SysUtil.isDebug()) {
            return;
        }
        String declareVer = "20170901";
        if (!declareVer.equals(declareVersion)){
            throw new Error("错误提示: IMCore.jar 版本不匹配," + "当前版本为:" + declareVer
                + ", 请获取目标版本:" + declareVersion);
        }
    }
}
