package com.alibaba.mobileim.util;

/**
 * Keeps its items in compareTo order; an item equal to one already held is not added.
 */
public class SortedArrayList extends AliArrayList {
	@Override
	public boolean addItem(IEqual item) {
		int i = 0;
		for (; i < size(); i++) {
			IEqual other = (IEqual) get(i);
			if (other.isEqual(item)) {
				return false;
			}
			if (other.compareTo(item) > 0) {
				break;
			}
		}
		for (int j = i; j < size(); j++) {
			if (((IEqual) get(j)).isEqual(item)) {
				return false;
			}
		}
		super.add(i, item);
		return true;
	}
}
