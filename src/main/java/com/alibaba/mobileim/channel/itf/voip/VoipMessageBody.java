/*
 * Holds a SIP message that is only ever unpacked: unpackData stores the whole payload string and
 * fixes the expiry, while packData always throws.
 */
package com.alibaba.mobileim.channel.itf.voip;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

public class VoipMessageBody implements JsonPacker{


	private long expireTime;
	private String sipMsg;
	@Override
	public int unpackData(String param) {
		// The expiry is set to 100 on every unpack, overwriting any value set earlier through
		// setExpireTime.
		expireTime = 100;
		sipMsg = param;
		return 0;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public String getSipMsg() {
		return sipMsg;
	}
	public void setSipMsg(String sipMsg) {
		this.sipMsg = sipMsg;
	}
	@Override
	public String packData() {
		throw new RuntimeException();
	}
	

	
}
