package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.List;

/**
 * The reply to a trace query; the first result is the package asked for.
 */
public class PackageDetail {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}
}
