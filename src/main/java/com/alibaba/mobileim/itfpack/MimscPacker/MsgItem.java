/*
 * Holds one message item: a one-byte subtype, a raw byte payload, and a URL with file size and
 * play time for media content. It is a plain holder with no validation, and unset fields stay null
 * or 0.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

public class MsgItem {
	private byte subType_;
	private byte[] data_;
    private String url_;
    private int fileSize_;
    private int playTime_;
	public byte getSubType() {
		return subType_;
	}
	public void setSubType(byte subType) {
		this.subType_ = subType;
	}
	public byte[] getData() {
		return data_;
	}
	/**
	 * Stores the caller's array reference itself, so later writes to that array are visible
	 * through getData.
	 */
	public void setData(byte[] data) {
		this.data_ = data;
	}
	public String getUrl() {
		return url_;
	}
	public void setUrl(String url) {
		this.url_ = url;
	}
	public int getFileSize() {
		return fileSize_;
	}
	public void setFileSize(int fileSize) {
		this.fileSize_ = fileSize;
	}
	public int getPlayTime() {
		return playTime_;
	}
	public void setPlayTime(int playTime) {
		this.playTime_ = playTime;
	}
	

	
}
