/*
 * Wraps the settings of the enroll.cancel call and its single buyerTradeId parameter in private
 * fields, reached only through getter and setter pairs. The defaults are version 1.0 with
 * NEED_ECODE and NEED_SESSION both true. Each setter overwrites its field without checking, so
 * even the API name can be replaced.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityEnrollCancelRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.activity.enroll.cancel";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	/**
	 * Defaults to 0L until setBuyerTradeId is called.
	 */
	private long buyerTradeId = 0L;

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

	public long getBuyerTradeId() {
		return buyerTradeId;
	}

	public void setBuyerTradeId(long buyerTradeId) {
		this.buyerTradeId = buyerTradeId;
	}
}
