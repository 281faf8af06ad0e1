/*
 * Holds the click type, click parameter, title and plugin id that intent building needs. Each
 * value is copied from either a plugin notify message or a plugin item, so PluginEventHelper can
 * handle both kinds of source the same way.
 */
package com.alibaba.mobileim.ui.plugin;

import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;

/**
 * 插件点击事件统一接口，IPluginNotifyMessage和IWXPluginItem都实现了它所需要的接口
 */
public class PluginEvent {
    private int clickType;
    private String clickParam;
    private String title;
    private long pluginId;
    public int getClickType() {
        return clickType;
    }
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
    public String getClickParam() {
        return clickParam;
    }
    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }
    /**
     * @return 消息点击事件为内嵌浏览器时必须设置此项，标明标题
     */
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public long getPluginId() {
        return pluginId;
    }
    public void setPluginId(long pluginId) {
        this.pluginId = pluginId;
    }
    /**
     * Returns null for a null message; otherwise the message's own click type, parameter, plugin
     * id and title are copied.
     */
    public static PluginEvent parsePluginEvent(IPluginNotifyMessage msg){
    	if (msg == null) {
			return null;
		}
        PluginEvent pluginEvent = new PluginEvent();
        pluginEvent.setClickParam(msg.getClickParam());
        pluginEvent.setClickType(msg.getMsgClickType());
        pluginEvent.setPluginId(msg.getPluginId());
        pluginEvent.setTitle(msg.getTitle());
        return pluginEvent;
    }
    /**
     * Returns null for a null item; the plugin name becomes the title used by the embedded-browser
     * types.
     */
    public static PluginEvent parsePluginEvent(IWXPluginItem pluginItem){
    	if (pluginItem == null) {
			return null;
		}
        PluginEvent pluginEvent = new PluginEvent();
        pluginEvent.setClickParam(pluginItem.getPluginClickParam());
        pluginEvent.setClickType(pluginItem.getPluginClickType());
        pluginEvent.setPluginId(pluginItem.getPluginId());
        pluginEvent.setTitle(pluginItem.getPluginName());
        return pluginEvent;
    }
}
