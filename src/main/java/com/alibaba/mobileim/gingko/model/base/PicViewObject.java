/*
 * A plain serializable bean for one picture: its id, full and preview addresses, a type code,
 * free-form extra data and a from code.
 */
package com.alibaba.mobileim.gingko.model.base;

import java.io.Serializable;

/**
 * A picture shown in the multi image viewer.
 */
public class PicViewObject implements Serializable {

	/**
	 * Fixed at 1 so that serialized pictures still read back after fields change, as long as this
	 * value is kept.
	 */
	private static final long serialVersionUID = 1L;

	private long picId;
	private String picUrl;
	private String picPreViewUrl;
	private int picType;
	private String extData;
	private int from;

	public long getPicId() {
		return picId;
	}

	public void setPicId(long picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicPreViewUrl() {
		return picPreViewUrl;
	}

	public void setPicPreViewUrl(String picPreViewUrl) {
		this.picPreViewUrl = picPreViewUrl;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	/**
	 * from can only be written: the class has no getter for it.
	 */
	public void setFrom(int from) {
		this.from = from;
	}
}
