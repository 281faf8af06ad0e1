package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import java.util.List;

/**
 * The plugins listed by id.
 */
public class NonConfigPluginList {

	private List<NonConfigPluginID> dataList;

	public List<NonConfigPluginID> getDataList() {
		return dataList;
	}
}
