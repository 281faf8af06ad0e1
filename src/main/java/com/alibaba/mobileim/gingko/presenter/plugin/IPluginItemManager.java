/*
 * Contract for the component that loads plugin configuration and answers plugin queries in two
 * shapes: the older PluginItem/IPluginItem model and the IWXPluginItem model. It also converts
 * MTOP plugin entries to the older model and changes install status, reporting the outcome through
 * IInstallStateChangeResult. It also tracks markers for new plugins and new messages.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;

import java.util.List;

public interface IPluginItemManager {
	
	/**
	 * 获取所有插件的配置:更新插件配置
	 * @param notify
	 */
	void asyncGetAllPluginItems(PluginItemManager.IGetPluginItemNotify notify);
	
	/**
	 * 获取所有插件
	 * 
	 */
	List<IPluginItem> getPluginItemList();
	
	void initPluginItems();

	/**
	 * 获取插件支持包所有插件
	 * 
	 */
	List<IWXPluginItem> getWXSupportPackagePluginItemList();
	
	/**
	 * 获取所有插件
	 * @param pluginPostion
	 * @return
	 */
	List<IWXPluginItem> getWXPluginItemList(int pluginPostion);
	
	/**
	 * 改变插件安装状态
	 * @param pluginId
	 * @param install
	 * @param result
	 */
    void changePluginInstallStatus(long pluginId,boolean install,IInstallStateChangeResult result);

    /**
     * 将Mtop结构形式的插件转换为原功能模块形式的插件
     * @param pluginItem
     * @return
     */
    PluginItem newPluginItem2OldPluginItem(com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem pluginItem);
    
    /**
     * 获取某个插件（以支持包修改后结构形式的数据）
     * @return
     */
    IWXPluginItem getWXPluginItem(long pluginId);

    /**
     * 获取某个插件（以原功能模块形式的数据）
     * @param pluginId
     * @return
     */
    IPluginItem getPluginItem(long pluginId);
    
    /**
     * 获取淘界面插件
     * @return
     */
    List<PluginItem> getMyTabConfigPluginList();
    
    /**
     * Set or clear the new and new-message markers for one plugin id. setAllPluginNotNew clears
     * the new marker for every plugin at once.
     */
    void setPluginNewMsg(long pluginId);
    void setPluginNotNew(long pluginId);
    void setAllPluginNotNew();
    void setPluginNotNewMsg(long pluginId);
}
