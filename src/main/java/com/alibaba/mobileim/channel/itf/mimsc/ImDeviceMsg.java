/*
 * Decodes a message from a device: the native unpackData fills service type, subtype and data from
 * received bytes, and packData returns null because this type is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * A message from a smart device: its service type (10001), subtype and data.
 */
public class ImDeviceMsg implements ItfPacker {
	private int serviceType_;
	private int subType_;
	/**
	 * Null until unpackData or setData assigns it.
	 */
	private String data_;

	public int getServiceType() {
		return serviceType_;
	}
	public void setServiceType(int serviceType) {
		serviceType_ = serviceType;
	}
	public int getSubType() {
		return subType_;
	}
	public void setSubType(int subType) {
		subType_ = subType;
	}
	public String getData() {
		return data_;
	}
	public void setData(String data) {
		data_ = data;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
