package com.alibaba.mobileim.gingko.model.logistics_cainiao.list;

/**
 * A group header in the package list, such as the packages still on the way.
 */
public class PackageListIndex {

	private String index;

	public PackageListIndex(String index) {
		this.index = index;
	}

	public String getIndex() {
		return index;
	}
}
