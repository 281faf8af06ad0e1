package com.alibaba.aliweex;

import com.taobao.weex.WXSDKEngine;

/**
 * Starts the Weex engine with what AliWeex was given.
 */
public class AliWXSDKEngine {

    public static void initSDKEngine() {
        AliWeex aliWeex = AliWeex.getInstance();
        WXSDKEngine.initialize(aliWeex.getApplication(), aliWeex.getImgLoaderAdapter());
    }
}
