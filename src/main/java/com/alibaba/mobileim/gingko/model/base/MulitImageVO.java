/*
 * Holds the pictures for a multi-picture viewer together with currentPage, which is stored as
 * given and never checked against the list size.
 */
package com.alibaba.mobileim.gingko.model.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures for the multi image viewer and the one shown first.
 */
public class MulitImageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int currentPage;
	private List<PicViewObject> picViewList;

	public MulitImageVO(int currentPage, List<PicViewObject> picViewList) {
		this.currentPage = currentPage;
		// The caller's list is copied, so later changes to it do not reach this object, while the
		// copy returned by the getter is shared; a null list throws a NullPointerException here.
		this.picViewList = new ArrayList<PicViewObject>(picViewList);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<PicViewObject> getPicViewList() {
		return picViewList;
	}
}
