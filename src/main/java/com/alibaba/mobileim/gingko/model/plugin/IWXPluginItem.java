package com.alibaba.mobileim.gingko.model.plugin;

/**
 * Extends the plugin contract with a message logo, a logo id, placement positions, settings text,
 * a type, click handling type and parameter, and a cache toggle, its only setter.
 */
public interface IWXPluginItem extends IPluginItem{
	String getPluginMsgLogo();
	int getPluginLogoId();
	int getPluginPositionFlag();
	String getPluginSettings();
	int getPluginType();
	int getPluginTaoWorldPosition();
	int getPluginMainTabPostion();
    /**
     * 获取点击事件的处理类型
     */
	int getPluginClickType();
    /**
     * 获取点击事件所需要的参数
     */
    String getPluginClickParam();
    boolean isDisbaleCache();
    void setDisbaleCache(boolean disableCache);
}
