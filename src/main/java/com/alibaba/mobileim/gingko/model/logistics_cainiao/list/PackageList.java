package com.alibaba.mobileim.gingko.model.logistics_cainiao.list;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the package list, as the server returns it.
 */
public class PackageList implements Serializable {

	private List<Package> result;

	public List<Package> getResult() {
		return result;
	}

	public void setResult(List<Package> result) {
		this.result = result;
	}
}
