/*
 * Holds one page of orders, the total count, and the lastStartRow marker for fetching the page
 * after it.
 */
package com.alibaba.mobileim.gingko.model.order;

import java.util.List;

/**
 * One page of orders; lastStartRow is where the next page starts.
 */
public class OrderList {

	private List<Order> orderList;
	/**
	 * The total across all pages, set separately from the list, so it need not equal
	 * orderList.size().
	 */
	private int total;
	private String lastStartRow;

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getLastStartRow() {
		return lastStartRow;
	}

	public void setLastStartRow(String lastStartRow) {
		this.lastStartRow = lastStartRow;
	}
}
