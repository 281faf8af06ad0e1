package com.alibaba.mobileim.util;

/**
 * An item of an AliArrayList: it knows its equal and its place in a sorted list.
 */
public interface IEqual<T> {
	boolean isEqual(T other);

	int compareTo(T other);
}
