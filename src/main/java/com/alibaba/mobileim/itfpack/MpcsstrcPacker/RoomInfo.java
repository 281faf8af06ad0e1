/*
 * Holds one room's name, password, member list and message list, along with the memberTimes,
 * lastMsgTimes and msgTimes values, in mutable fields with plain getters and setters. The list
 * getters return the stored list itself, so callers that edit it change this record.
 */
package com.alibaba.mobileim.itfpack.MpcsstrcPacker;

import java.util.ArrayList;

public class RoomInfo {

	private String roomName_;
	private String password_;
	private long memberTimes_;
	/**
	 * Raw ArrayList with no declared element type, so callers must know what they store and cast
	 * on read.
	 */
	private ArrayList memberList_;
	private long lastMsgTimes_;
	private ArrayList messages_;
	/**
	 * Set to 0 explicitly; the other long fields also start at 0 by Java's defaults, and the
	 * strings and lists start as null.
	 */
	private long msgTimes_ = 0;
	
	public String getRoomName() {
		return roomName_;
	}
	public void setRoomName(String roomName) {
		this.roomName_ = roomName;
	}
	public String getPassword() {
		return password_;
	}
	public void setPassword(String password) {
		this.password_ = password;
	}
	public long getMemberTimes() {
		return memberTimes_;
	}
	public void setMemberTimes(long memberTimes) {
		this.memberTimes_ = memberTimes;
	}
	public ArrayList getMemberList() {
		return memberList_;
	}
	public void setMemberList(ArrayList memberList) {
		this.memberList_ = memberList;
	}
	public long getLastMsgTimes() {
		return lastMsgTimes_;
	}
	public void setLastMsgTimes(long lastMsgTimes) {
		this.lastMsgTimes_ = lastMsgTimes;
	}
	public ArrayList getMessages() {
		return messages_;
	}
	public void setMessages(ArrayList messages) {
		this.messages_ = messages;
	}
	public long getMsgTimes() {
		return msgTimes_;
	}
	public void setMsgTimes(long msgTimes) {
		this.msgTimes_ = msgTimes;
	}
	
	
}
