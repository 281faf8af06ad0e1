/*
 * Wraps one page of a paged collected-shop query: whether the call succeeded, the paging numbers,
 * and the shops on this page. Callers read success first, then the list, then havNextPage to
 * decide whether to ask for another page.
 */
package com.alibaba.mobileim.gingko.model.order;

import java.util.List;

/**
 * One page of the collected shops.
 */
public class ColShopList {

	private boolean success;
	private int currentPage;
	private int pageSize;
	private int totalCount;
	/**
	 * True when the server reports that another page exists; it does not come from comparing
	 * totalCount with pageSize.
	 */
	private boolean havNextPage;
	/**
	 * Stays null until setResultList runs, so a failed or empty response may leave it null and not
	 * an empty list.
	 */
	private List<ColShop> resultList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isHavNextPage() {
		return havNextPage;
	}

	public void setHavNextPage(boolean havNextPage) {
		this.havNextPage = havNextPage;
	}

	public List<ColShop> getResultList() {
		return resultList;
	}

	public void setResultList(List<ColShop> resultList) {
		this.resultList = resultList;
	}
}
