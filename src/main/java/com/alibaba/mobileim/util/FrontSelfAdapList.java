package com.alibaba.mobileim.util;

/**
 * Puts each new item in front, so the latest comes first; an item equal to one already held is
 * not added.
 */
public class FrontSelfAdapList extends AliArrayList {
	@Override
	public boolean addItem(IEqual item) {
		for (int i = 0; i < size(); i++) {
			if (((IEqual) get(i)).isEqual(item)) {
				return false;
			}
		}
		super.add(0, item);
		return true;
	}
}
