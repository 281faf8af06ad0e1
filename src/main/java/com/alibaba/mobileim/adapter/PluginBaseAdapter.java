/*
 * Plugin list adapters extend this, adding refresh and recyle hooks to the async adapter.
 */
package com.alibaba.mobileim.adapter;

/**
 * 插件列表里面列表项对应的adpater 根据需求各个插件需要继承实现各自的adapter
 */
public abstract class PluginBaseAdapter extends WwAsyncBaseAdapter {
	
	public abstract void refresh(); 

	public abstract void recyle();
}
