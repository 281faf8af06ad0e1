/*
 * SectionIndexer that can be rebuilt, cleared, or rebuilt from new data.
 */
package com.alibaba.mobileim.adapter;

import android.widget.SectionIndexer;

public interface IAdapterIndexer extends SectionIndexer {
	public void updateIndexer();

	void clearIndexr();

	void updateIndexer(Object data);
}
