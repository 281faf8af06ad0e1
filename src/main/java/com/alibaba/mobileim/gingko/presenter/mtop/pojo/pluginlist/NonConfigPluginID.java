package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

/**
 * A plugin that the server lists by id, and whether it is installed.
 */
public class NonConfigPluginID {

	private String id;
	private String gmtModify;
	private boolean installed;

	public String getId() {
		return id;
	}

	public String getGmtModify() {
		return gmtModify;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
