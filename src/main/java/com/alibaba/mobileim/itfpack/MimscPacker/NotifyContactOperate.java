package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

/**
 * Holds a contact-operation notice: an operation byte, the peer's id and name, and a message. The
 * native unpackData fills these fields from bytes, while packData always returns null, so this
 * type offers no encoding.
 */
public class NotifyContactOperate implements Packer {
	private byte optype_;
	private String peerId_;
	private String peerName_;
	private String message_;
	public byte getOptype() {
		return optype_;
	}
	public void setOptype(byte optype) {
		this.optype_ = optype;
	}
	public String getPeerId() {
		return peerId_;
	}
	public void setPeerId(String peerId) {
		this.peerId_ = peerId;
	}
	public String getPeerName() {
		return peerName_;
	}
	public void setPeerName(String peerName) {
		this.peerName_ = peerName;
	}
	public String getMessage() {
		return message_;
	}
	public void setMessage(String message) {
		this.message_ = message;
	}
	@Override
	public native int unpackData(byte[] buf);
	@Override
	public byte[] packData() {
		return null;
	}

}
