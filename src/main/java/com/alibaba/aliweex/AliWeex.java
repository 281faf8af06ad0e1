/*
 * Keeps one process-wide instance that holds the Application and a Config of adapters.
 * initWithConfig must run before anything reads them, because AliWXSDKEngine.initSDKEngine passes
 * getApplication and getImgLoaderAdapter straight to WXSDKEngine.initialize. Config is filled
 * through its Builder. The adapter getters return null when no config has been given.
 */
package com.alibaba.aliweex;

import android.app.Application;

import com.alibaba.aliweex.adapter.IEventModuleAdapter;
import com.alibaba.aliweex.adapter.IPageInfoModuleAdapter;
import com.alibaba.aliweex.adapter.IShareModuleAdapter;
import com.alibaba.aliweex.adapter.IUserModuleAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Holds the application and the adapters that the app gives the Weex container.
 */
public class AliWeex {

    private static final AliWeex sInstance = new AliWeex();

    private Application mApplication;
    /**
     * Null until initWithConfig runs; each adapter getter checks it, so an early call yields null
     * instead of failing.
     */
    private Config mConfig;

    public static AliWeex getInstance() {
        return sInstance;
    }

    /**
     * A later call replaces both values for every later reader.
     */
    public void initWithConfig(Application application, Config config) {
        mApplication = application;
        mConfig = config;
    }

    public Application getApplication() {
        return mApplication;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return mConfig == null ? null : mConfig.imgLoaderAdapter;
    }

    public IPageInfoModuleAdapter getPageInfoModuleAdapter() {
        return mConfig == null ? null : mConfig.pageInfoModuleAdapter;
    }

    /**
     * Adapters left unset stay null.
     */
    public static class Config {

        private IShareModuleAdapter shareModuleAdapter;
        private IUserModuleAdapter userModuleAdapter;
        private IEventModuleAdapter eventModuleAdapter;
        private IPageInfoModuleAdapter pageInfoModuleAdapter;
        private IWXImgLoaderAdapter imgLoaderAdapter;

        public static class Builder {

            /**
             * The builder fills this one Config and build hands back that same object, so setters
             * called after build still change the returned config.
             */
            private final Config config = new Config();

            public Builder setShareModuleAdapter(IShareModuleAdapter adapter) {
                config.shareModuleAdapter = adapter;
                return this;
            }

            public Builder setUserModuleAdapter(IUserModuleAdapter adapter) {
                config.userModuleAdapter = adapter;
                return this;
            }

            public Builder setEventModuleAdapter(IEventModuleAdapter adapter) {
                config.eventModuleAdapter = adapter;
                return this;
            }

            public Builder setPageInfoModuleAdapter(IPageInfoModuleAdapter adapter) {
                config.pageInfoModuleAdapter = adapter;
                return this;
            }

            public Builder setImgLoaderAdapter(IWXImgLoaderAdapter adapter) {
                config.imgLoaderAdapter = adapter;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }
}
