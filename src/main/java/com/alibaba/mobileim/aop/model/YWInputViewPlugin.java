/*
 * Wraps one input-bar view with an id, a sort index and a hide flag; compareTo orders plugins by
 * index ascending, then by id descending.
 */
package com.alibaba.mobileim.aop.model;

import android.view.View;

public class YWInputViewPlugin implements Comparable<YWInputViewPlugin>{	
	private View view;
	private boolean needHide;
	private int id;
	private int index;

	public YWInputViewPlugin(View view, int id) {
		super();
		this.view = view;
		this.id = id;

		this.needHide = false;
	}

	public void setNeedHide(boolean needHide){
		this.needHide = needHide;
	}
	
	public View getView() {
		return view;
	}

	public int getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public boolean isNeedHide() {
		return needHide;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int compareTo(YWInputViewPlugin another) {
		if (index != another.getIndex()) {
			return index - another.getIndex();
		}
		// With equal indexes, ids 5 and 3 give 3 - 5 = -2, so id 5 sorts first.
		return another.getId() - id;
	}

}
