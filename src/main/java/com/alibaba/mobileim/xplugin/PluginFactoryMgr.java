package com.alibaba.mobileim.xplugin;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Finds a plugin's factory: the plugin ships the factory class under a fixed name, and when that
 * class is not in the build the plugin is absent and getPluginFactory returns null.
 */
public abstract class PluginFactoryMgr<T> {

    private static final String TAG = "PluginFactoryMgr";

    private final String mFactoryClassName;
    private final String mPluginName;
    private T mFactory;
    private boolean mLoaded;

    protected PluginFactoryMgr(String factoryClassName, String pluginName) {
        mFactoryClassName = factoryClassName;
        mPluginName = pluginName;
    }

    @SuppressWarnings("unchecked")
    public synchronized T getPluginFactory() {
        if (!mLoaded) {
            mLoaded = true;
            try {
                mFactory = (T) Class.forName(mFactoryClassName).newInstance();
            } catch (ClassNotFoundException e) {
                WxLog.d(TAG, mPluginName + " plugin not found");
            } catch (Exception e) {
                WxLog.e(TAG, "cannot create " + mFactoryClassName, e);
            }
        }
        return mFactory;
    }

    public String getPluginNotFoundHint() {
        return "The " + mPluginName + " plugin is not in this build (" + mFactoryClassName + " not found).";
    }
}
