/*
 * Holds the single pubAccountId input for follow.remove at version 1.0 in private fields, each
 * with a getter/setter pair. Both NEED_ flags start true and pubAccountId starts 0L.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCybertronFollowRemoveRequest implements IMTOPDataObject {

    private String API_NAME = "mtop.cybertron.follow.remove";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

    private long pubAccountId = 0L;

	public String getAPI_NAME() {
		return API_NAME;
	}

	/**
	 * Overrides the API name for this instance only; later reads through getAPI_NAME return the
	 * new value.
	 */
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

	public long getPubAccountId() {
		return pubAccountId;
	}

	public void setPubAccountId(long pubAccountId) {
		this.pubAccountId = pubAccountId;
	}


}
