package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

/**
 * A plugin that the server lists by id, and whether it is installed.
 */
public class NonConfigPluginID {

	private long id;
	private long gmtModify;
	private boolean installed;

	public long getId() {
		return id;
	}

	public long getGmtModify() {
		return gmtModify;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
