/*
 * Stands in for the Weex engine's module base class (weex): the engine sets the page instance
 * before it calls a module method.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
