package com.alibaba.mobileim.xplugin.support.interfacex;

/**
 * The conversation list adapter of the support plugin.
 */
public interface IXSupportConversationAdapter {
    void notifyDataSetChangedWithAsyncLoad();
}
