package com.alibaba.aliweex;

import com.alibaba.aliweex.adapter.module.expression.WXExpressionBindingModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

/**
 * Starts the Weex engine with what AliWeex was given, and registers aliweex's own modules.
 */
public class AliWXSDKEngine {

    public static void initSDKEngine() {
        AliWeex aliWeex = AliWeex.getInstance();
        WXSDKEngine.initialize(aliWeex.getApplication(), aliWeex.getImgLoaderAdapter());
        try {
            WXSDKEngine.registerModule("expressionBinding", WXExpressionBindingModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
