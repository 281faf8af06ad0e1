package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import java.util.List;

/**
 * The plugins asked for by id, each with its details.
 */
public class NonConfigPluginList {

	private List<PluginItem> dataList;

	public List<PluginItem> getDataList() {
		return dataList;
	}
}
