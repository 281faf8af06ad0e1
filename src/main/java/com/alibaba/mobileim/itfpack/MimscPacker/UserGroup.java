package com.alibaba.mobileim.itfpack.MimscPacker;

/**
 * Holds a contact group: 64-bit group and parent ids plus a name. Nothing here checks that the
 * parent id refers to an existing group or differs from the group's own id.
 */
public class UserGroup {
	private long groupId_;
	private long parentId_;
	private String groupName_;
	public long getGroupId() {
		return groupId_;
	}
	public void setGroupId(long groupId) {
		this.groupId_ = groupId;
	}
	public long getParentId() {
		return parentId_;
	}
	public void setParentId(long parentId) {
		this.parentId_ = parentId;
	}
	public String getGroupName() {
		return groupName_;
	}
	public void setGroupName(String groupName) {
		this.groupName_ = groupName;
	}
	
}
