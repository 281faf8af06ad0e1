package com.alibaba.mobileim.gingko.presenter.mtop.datamodel;

/**
 * One express trace of a scanned mail number.
 */
public class ExpressResult {

	public String companyName;
	public String stepInfo;
	private boolean taobaoExpress;

	public boolean isTaobaoExpress() {
		return taobaoExpress;
	}
}
