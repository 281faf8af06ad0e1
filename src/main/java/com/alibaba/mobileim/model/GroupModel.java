/*
 * Describes one contact group with online, contact and unread counts and a pinyin form of its
 * name; fixed negative ids mark special groups, and 0 marks the ungrouped one.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.util.HGB2PINYIN;

public class GroupModel {
	public static final int BLACK_GROUP_ID = -11;
	public static final int INVALID_GROUP_ID = -11111;
	public static final int RECENT_GROUP_ID = -111;
	public static final int STRANGER_GROUP_ID = -1111;
	public static final int UNGROUPED_GROUP_ID = 0;
	public int mContactCount = 0;
	public long mGroupId;
	public String mGroupName;
	public String mGroupNamePinyin;
	public int mOnlineCount = 0;
	public int mUnreadMsgCnt = 0;

	public GroupModel(long groupId, String groupName) {
		this.mGroupId = groupId;
		// A null name leaves both name and pinyin null, so toString then returns null.
		if (groupName == null)
			return;
		this.mGroupName = groupName;
		this.mGroupNamePinyin = HGB2PINYIN.toPinyin(groupName);
	}

	public static boolean isFriendGroup(long groupId) {
		// Every id except the stranger and invalid ones counts as a friend group, including the
		// black, recent and ungrouped ids.
		if ((groupId != STRANGER_GROUP_ID) && (groupId != INVALID_GROUP_ID))
			return true;
		return false;
	}

	public String getGroupInfo() {
		// Example: 3 online out of 10 contacts gives "(3/10)".
		return "(" + this.mOnlineCount + "/" + this.mContactCount + ")";
	}

	public String getUnreadMsgCountStr() {
		return ContactNode.getUnreadMsgCountStr(this.mUnreadMsgCnt);
	}

	public String toString() {
		return this.mGroupName;
	}
}
