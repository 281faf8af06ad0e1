/*
 * Holds a room-created notification. CMD_ID ties it to MPCS_NTF_CREATEROOM, the native unpackData
 * decodes incoming bytes, and packData returns null because nothing is encoded here.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomInfo;

//创建回话时会有该通知
public class MpcsNtfCreateroom implements Packer {
	static final public int CMD_ID= MpcscCmd.MPCS_NTF_CREATEROOM;
	public MpcsNtfCreateroom()
	{
			
	}
	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public String getCreater() {
		return creater_;
	}

	public void setCreater(String creater_) {
		this.creater_ = creater_;
	}

	/**
	 * Never null unless setInfo was given null, because info_ starts as an empty RoomInfo.
	 */
	public RoomInfo getInfo() {
		return info_;
	}

	public void setInfo(RoomInfo info_) {
		this.info_ = info_;
	}

	//会话ID
	private String roomId_;
	//创建者ID
	private String creater_;
	//会话信息
	private RoomInfo info_= new RoomInfo();

	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

}
