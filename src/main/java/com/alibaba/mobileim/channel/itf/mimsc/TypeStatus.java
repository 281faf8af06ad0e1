/*
 * Mutable holder for a single status type byte, with no validation.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

@Deprecated
public class TypeStatus {

	private byte type_;
	
	public byte getType() {
		return type_;
	}
	public void setType(byte type) {
		type_ = type;
	}
}
