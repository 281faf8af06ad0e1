/*
 * Holds one changed contact group, which NotifyGroupOperate fills from pushed data with the id,
 * name and parent id in that order; the values are stored unchecked.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * A contact group that changed.
 */
public class UserChggroup {
	private long groupId_;
	private String groupName_;
	private long parentId_;

	public long getGroupId() {
		return groupId_;
	}
	public void setGroupId(long groupId) {
		groupId_ = groupId;
	}
	public String getGroupName() {
		return groupName_;
	}
	public void setGroupName(String groupName) {
		groupName_ = groupName;
	}
	public long getParentId() {
		return parentId_;
	}
	public void setParentId(long parentId) {
		parentId_ = parentId;
	}
}
