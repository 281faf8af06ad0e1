/*
 * Carries a single int status; converting it to and from bytes is left to the native packData and
 * unpackData.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MsgStatus implements Packer {
    private int status_;

	public int getStatus() {
		return status_;
	}

	public void setStatus(int status) {
		this.status_ = status;
	}
	
	public native int unpackData(byte[] buf);
	public native byte[] packData();
    
}
