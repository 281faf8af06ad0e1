/*
 * One transit event of a shipment: time text, station message, an error flag and the party that
 * published the error. mTime and mTransferMsg are public fields and also have accessors.
 */
package com.alibaba.mobileim.gingko.model.plugin;

public class LogisticsTransferMsg {
	
	public static final int FLAG_OK = 1;
	
	// 物流时间
	public String mTime;
	// 中转站信息
	public String mTransferMsg;
	
	// 标记物流是否正常，正常值为LogisticsTransferMsg.FLAG_OK
	private int mErrorFlag=FLAG_OK;
	// 标记物流异常的发布方
	private String mErrorPublisher;

	public String getTransferMsg() {
		return mTransferMsg;
	}

	public void setTransferMsg(String mTransferMsg) {
		this.mTransferMsg = mTransferMsg;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}
	
	/**
	 * Starts as FLAG_OK, so an event counts as normal until setErrorFlag stores another value.
	 */
	public int getErrorFlag() {
		return mErrorFlag;
	}

	public void setErrorFlag(int mErrorFlag) {
		this.mErrorFlag = mErrorFlag;
	}

	public String getErrorPublisher() {
		return mErrorPublisher;
	}

	public void setErrorPublisher(String mErrorPublisher) {
		this.mErrorPublisher = mErrorPublisher;
	}
}
