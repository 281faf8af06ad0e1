/*
 * Stands in for the Weex engine's entry point (weex): the engine itself is not rebuilt, so this keeps
 * the application, the image adapter and the registered module classes, and renders nothing.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<String, Class<? extends WXModule>>();
    private static Application sApplication;
    private static IWXImgLoaderAdapter sImgLoaderAdapter;

    public static synchronized void initialize(Application application, IWXImgLoaderAdapter imgLoaderAdapter) {
        sApplication = application;
        WXEnvironment.sApplication = application;
        sImgLoaderAdapter = imgLoaderAdapter;
    }

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        sModules.put(moduleName, moduleClass);
        return true;
    }

    /**
     * A module that the engine destroys with its page.
     */
    public abstract static class DestroyableModule extends WXModule {

        public abstract void destroy();
    }
}
