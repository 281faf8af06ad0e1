/*
 * Holds the inputs for follow.detail at version 1.0 in private fields, each with a getter/setter
 * pair. Both NEED_ flags start true; accountType and pubAccountId start 0L until set.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCybertronFollowDetailRequest implements IMTOPDataObject {
	
	private String API_NAME = "mtop.cybertron.follow.detail";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

	/**
	 * A long like pubAccountId, so a request where neither is set carries 0 for both.
	 */
	private long accountType = 0L;

	/**
	 * 公共号ID
     */
	private long pubAccountId = 0L;

	public String getAPI_NAME() {
		return API_NAME;
	}

	public void setAPI_NAME(String aPI_NAME) {
		API_NAME = aPI_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public void setNEED_ECODE(boolean nEED_ECODE) {
		NEED_ECODE = nEED_ECODE;
	}

	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	public void setNEED_SESSION(boolean nEED_SESSION) {
		NEED_SESSION = nEED_SESSION;
	}

	public long getAccountType() {
		return accountType;
	}

	public void setAccountType(long accountType) {
		this.accountType = accountType;
	}

	public long getPubAccountId() {
		return pubAccountId;
	}

	/**
	 * Stores the value as given, with no range check.
	 */
	public void setPubAccountId(long pubAccountId) {
		this.pubAccountId = pubAccountId;
	}

	
}
