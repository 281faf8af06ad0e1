/*
 * Carries one string parameter, buyerVOStr, for the enroll call, together with its API name,
 * version 1.0 and both flags set to true. All of these are private and exposed through getters and
 * setters that assign values without validation.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityEnrollRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.activity.enroll";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	/**
	 * Starts as null; setBuyerVOStr stores any string it is given, null included.
	 */
	private String buyerVOStr = null;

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

	public String getBuyerVOStr() {
		return buyerVOStr;
	}

	public void setBuyerVOStr(String buyerVOStr) {
		this.buyerVOStr = buyerVOStr;
	}
}
