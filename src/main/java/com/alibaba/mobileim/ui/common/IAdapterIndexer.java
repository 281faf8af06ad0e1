package com.alibaba.mobileim.ui.common;

import android.widget.SectionIndexer;

/**
 * 类说明：带索引的列表适配器接口，用来返回列表条目的索引标识。
 * 使用过程中需要注意避免太频繁的更新列表，列表发生更新后，需要调用{@link #updateIndexer()} 重新获取索引集合；
 *         切换另一个集合前，需要先调用{@link #clearIndexr()} 释放索引集合资源；
 */
public interface IAdapterIndexer<T> extends SectionIndexer {
	/**
	 * 在列表项有增加、删除、置顶等情况的时候，最好主动调用一次。
	 */
	abstract public void updateIndexer();
	/**
	 * 在列表项有增加、删除、置顶等情况的时候，最好主动调用一次。
	 */
	abstract public void updateIndexer(T item);
	/**
	 * 在切换列表数据集合时调用
	 */
	abstract public void clearIndexr();

}
