/*
 * Plain holder pairing a user id with two status bytes, a basic status and a predefined status;
 * setters store values as given, without range or null checks.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

@Deprecated
public class UserStatus {
	private String userId_;
	private byte basicStatus_;
	private byte predefStatus_;
	public String getUserId() {
		return userId_;
	}
	public void setUserId(String userId) {
		userId_ = userId;
	}
	public byte getBasicStatus() {
		return basicStatus_;
	}
	public void setBasicStatus(byte basicStatus) {
		basicStatus_ = basicStatus;
	}
	public byte getPredefStatus() {
		return predefStatus_;
	}
	public void setPredefStatus(byte predefStatus) {
		predefStatus_ = predefStatus;
	}
}
