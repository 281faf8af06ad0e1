/*
 * Abstract async adapter base whose subclasses must implement recycle and refresh.
 */
package com.alibaba.mobileim.ui.plugin.adapter;

import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;

public abstract class PluginBaseAdapter extends WwAsyncBaseAdapter{
    
    public abstract void recycle();
    
    public abstract void refresh();
}
