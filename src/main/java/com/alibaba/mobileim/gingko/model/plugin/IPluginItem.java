package com.alibaba.mobileim.gingko.model.plugin;

/**
 * Read-only contract for a plugin entry: its id, name, description, logo, install status,
 * priority, receive type, new and abandoned flags, uninstallability, and fixed ids for specific
 * plugins.
 */
public interface IPluginItem {
	int PLUGIN_DESE_ID = 14;
	int PLUGIN_REMAI_ID = 11; 
    int PLUGIN_HONGBAO_ID = 1004;
    int PLUGIN_LIGHTSERVICE_ID = 407;
	int PLUGIN_QUESTION_ID = 408;//预沟通问答
	/**
	 * Unlike the int ids above, this id is a long, the same type getPluginId returns.
	 */
	long PLUGIN_LOGISTICS_ID = 1;

	long getPluginId();
	String getPluginName();
	String getPluginDescription();
	String getPluginLogo();
	int getPluginInstallStatus();
	int getPluginPriority();
	int getPluginRecvType();
	public int getPluginIsNew();
	public int getPluginAbandoned();
	boolean canPluginUninstall();
}
