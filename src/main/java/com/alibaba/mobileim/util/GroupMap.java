package com.alibaba.mobileim.util;

import com.alibaba.mobileim.model.GroupModel;

import java.util.HashMap;

/**
 * A group row of the contact list: the group under "USER". Groups sort by id, with the stranger
 * group and then the black list after the others.
 */
public class GroupMap extends HashMap {
	private final long groupId;

	public GroupMap(long groupId) {
		this.groupId = groupId;
	}

	public long getGroupId() {
		return groupId;
	}

	public boolean isSameGroup(GroupMap other) {
		return groupId == other.groupId;
	}

	public int compareByGroup(GroupMap other) {
		int rank = rank(groupId) - rank(other.groupId);
		if (rank != 0) {
			return rank;
		}
		return groupId < other.groupId ? -1 : (groupId == other.groupId ? 0 : 1);
	}

	private static int rank(long id) {
		if (id == GroupModel.BLACK_GROUP_ID) {
			return 2;
		}
		return id < 0 ? 1 : 0;
	}
}
