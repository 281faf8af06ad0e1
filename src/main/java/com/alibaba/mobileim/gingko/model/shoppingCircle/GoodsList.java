package com.alibaba.mobileim.gingko.model.shoppingCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of shopping-circle goods (my favoured goods, my shares) with the total and whether
 * more pages follow.
 */
public class GoodsList {
	private List<GoodsItem> list = new ArrayList<GoodsItem>();
	private long totalNumber;
	private long pageNo;
	private boolean hasNext;

	public List<GoodsItem> getList() {
		return list;
	}

	public long getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(long totalNumber) {
		this.totalNumber = totalNumber;
	}

	public long getPageNo() {
		return pageNo;
	}

	public boolean isHasNext() {
		return hasNext;
	}
}
