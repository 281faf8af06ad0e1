package com.alibaba.mobileim.itfpack.MimscPacker;

/**
 * Pairs a user id with two status bytes, basic and predefined. The setters accept any byte value,
 * and unset bytes read as 0.
 */
public class UserStatus {
	private String userId_;
	private byte basicStatus_;
	private byte predefStatus_;
	public String getUserId() {
		return userId_;
	}
	public void setUserId(String userId) {
		this.userId_ = userId;
	}
	public byte getBasicStatus() {
		return basicStatus_;
	}
	public void setBasicStatus(byte basicStatus) {
		this.basicStatus_ = basicStatus;
	}
	public byte getPredefStatus() {
		return predefStatus_;
	}
	public void setPredefStatus(byte predefStatus) {
		this.predefStatus_ = predefStatus;
	}
	
	
}
