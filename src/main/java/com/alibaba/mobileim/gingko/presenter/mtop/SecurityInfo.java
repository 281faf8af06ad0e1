/*
 * Holds the session values ecode, sid and ttid in one eagerly created shared instance, reached
 * through getSecurityInfo.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public class SecurityInfo {
	private static SecurityInfo securityInfo = new SecurityInfo();
	private String ecode;
	private String sid;
	private String ttid;

	public String getTtid() {
		return ttid;
	}

	public void setTtid(String ttid) {
		this.ttid = ttid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getEcode() {
		return ecode;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public static SecurityInfo getSecurityInfo() {
		return securityInfo;
	}
	
	/**
	 * Writes onto the shared instance rather than this, so the values land there whichever
	 * instance the method is called on.
	 */
	public void updateEcode(String sid, String ecode) {
		securityInfo.setEcode(ecode);
		securityInfo.setSid(sid);
	}

    public void updateTtid(String ttid) {
        this.ttid = ttid;
    }

}
