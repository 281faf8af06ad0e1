/*
 * Pairs a user id with a nickname in two mutable string fields with plain getters and setters;
 * both start as null.
 */
package com.alibaba.mobileim.itfpack.MpcsstrcPacker;

public class RoomUserInfo {

	private String userId_;
	private String nickName_;
	
	public String getUserId() {
		return userId_;
	}
	public void setUserId(String userId) {
		this.userId_ = userId;
	}
	public String getNickName() {
		return nickName_;
	}
	public void setNickName(String nickName) {
		this.nickName_ = nickName;
	}
	
}
