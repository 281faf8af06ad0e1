/*
 * Holds one quick reply's id and text; toString yields the text.
 */
package com.alibaba.mobileim.model;

public class FastReplyModel {

	public long mId;
	public String mContext;

	public FastReplyModel(long id, String context) {
		this.mId = id;
		this.mContext = context;
	}

	@Override
	public String toString() {
		return mContext;
	}
}
