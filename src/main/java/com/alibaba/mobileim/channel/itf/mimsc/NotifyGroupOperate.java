package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.itfpack.ItfPacker.PackData;
import com.alibaba.mobileim.itfpack.ItfPacker.PackException;

import java.util.ArrayList;

/**
 * Pushed when contact groups changed on another device: the operation, the groups and the new
 * timestamp of the group list.
 */
public class NotifyGroupOperate {
	private int optype_;
	private ArrayList<UserChggroup> groupInfo_;
	private long timestamp_;

	public int getOptype() {
		return optype_;
	}
	public ArrayList<UserChggroup> getGroupInfo() {
		return groupInfo_;
	}
	public long getTimestamp() {
		return timestamp_;
	}

	/**
	 * Reads the operation (one byte), the number of groups, each group (id, name, parent id) and
	 * the timestamp.
	 */
	public void unpackData(PackData in) throws PackException {
		optype_ = in.unpackByte();
		int count = in.unpackInt();
		groupInfo_ = new ArrayList<UserChggroup>(Math.max(0, count));
		for (int i = 0; i < count; i++) {
			UserChggroup group = new UserChggroup();
			group.setGroupId(in.unpackLong());
			group.setGroupName(in.unpackString());
			group.setParentId(in.unpackLong());
			groupInfo_.add(group);
		}
		timestamp_ = in.unpackLong();
	}
}
