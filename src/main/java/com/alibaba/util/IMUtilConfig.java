package com.alibaba.util;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Switches of the IM SDK that the host app sets before it starts the SDK.
 */
public class IMUtilConfig {

    public static boolean sEnableHotPatch = true;
    public static boolean sEnableXPushActiveIM = true;
    public static boolean sEnableGetMyselfProfile = true;

    /**
     * Special apps (the Taobao client embedding the SDK) fetch no profile or settings of their own.
     */
    public static boolean isSpecialApp() {
        return SysUtil.isCnTaobaoInit();
    }
}
