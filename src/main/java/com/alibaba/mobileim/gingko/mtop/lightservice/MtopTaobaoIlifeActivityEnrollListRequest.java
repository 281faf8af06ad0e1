/*
 * Holds the paging parameters for the enrollList call behind getter and setter pairs, alongside
 * the API name, version 1.0 and the ECODE and session flags, both true. page and pageSize both
 * start at 0L. The setters store any long, including zero or negative values, without checking.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 用户参与的活动列表查询
 */
public class MtopTaobaoIlifeActivityEnrollListRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.activity.enrollList";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	/**
	 * Unlike the activity favorList request, which starts at page 1 with size 10, both paging
	 * fields here default to zero.
	 */
	private long page = 0L;
	private long pageSize = 0L;

	public String getAPI_NAME() {
		return API_NAME;
	}

	public void setAPI_NAME(String API_NAME) {
		this.API_NAME = API_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String VERSION) {
		this.VERSION = VERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public void setNEED_ECODE(boolean NEED_ECODE) {
		this.NEED_ECODE = NEED_ECODE;
	}

	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	public void setNEED_SESSION(boolean NEED_SESSION) {
		this.NEED_SESSION = NEED_SESSION;
	}

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	public long getPageSize() {
		return pageSize;
	}

	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}
}
