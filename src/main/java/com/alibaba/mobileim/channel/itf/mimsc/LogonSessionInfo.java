package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * One login session of the account: app, device type, status and client version.
 */
public class LogonSessionInfo {
	private byte appId_;
	private byte devtype_;
	private byte status_;
	private String version_;

	public byte getAppId() {
		return appId_;
	}
	public void setAppId(byte appId) {
		appId_ = appId;
	}
	public byte getDevtype() {
		return devtype_;
	}
	public void setDevtype(byte devtype) {
		devtype_ = devtype;
	}
	public byte getStatus() {
		return status_;
	}
	public void setStatus(byte status) {
		status_ = status;
	}
	public String getVersion() {
		return version_;
	}
	public void setVersion(String version) {
		version_ = version;
	}
}
