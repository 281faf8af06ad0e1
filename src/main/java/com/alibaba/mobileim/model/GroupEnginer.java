/*
 * Keeps groups in a map keyed by their boxed long id, with add, lookup, remove and clear
 * synchronized on the engine.
 */
package com.alibaba.mobileim.model;

import java.util.HashMap;

//分组数据引擎
public class GroupEnginer {
	private HashMap groups = new HashMap();

	public synchronized GroupModel addGroup(GroupModel groupModel) {
		// Returns the group previously stored under that id, or null.
		return (GroupModel) this.groups.put(groupModel.mGroupId,
				groupModel);
	}

	public synchronized void clear() {
		this.groups.clear();
	}

	public synchronized GroupModel getGroup(long groupId) {
		return (GroupModel) this.groups.get(groupId);
	}

	public HashMap getGroups() {
		// Returns the live map without taking the lock.
		return this.groups;
	}

	public synchronized GroupModel removeGroup(String groupKey) {
		try {
			// The key is parsed as a decimal long to match the boxed ids; a non-numeric key gives
			// null.
			return (GroupModel) this.groups.remove(Long.valueOf(groupKey));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
