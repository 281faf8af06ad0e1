/*
 * Query interface with two boolean checks: one takes a TextAction and the other takes no
 * arguments.
 */
package com.alibaba.mobileim.photodeal.widget.query;

import com.alibaba.mobileim.photodeal.dealaction.TextAction;

public interface TextActionCacheQuery {
	/**
	 * 查看操作栈中是否有被暂存的文字操作
	 */
	boolean query(TextAction action);

	/**
	 * 查看当前文字操作是否可用
	 */
	boolean isCurrentEmpty();
}
