/*
 * Holds the search inputs for getShopItemList at version 1.0, with both NEED_ flags false; every
 * input starts unset, null for strings and 0L for numbers.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Class ComTaobaoSearchApiGetShopItemListRequest.
 * 卖家搜索宝贝列表
 */
public class ComTaobaoSearchApiGetShopItemListRequest implements IMTOPDataObject {

	public String API_NAME = "com.taobao.search.api.getShopItemList";

	public String VERSION = "1.0";

	public boolean NEED_ECODE = false;

	public boolean NEED_SESSION = false;


	public long uid = 0L;
	public String sort = null;
	public String q = null;
	public long shopId = 0L;
	/**
	 * pageSize and currentPage start at 0L, and the price bounds below are strings rather than
	 * numbers.
	 */
	public long pageSize = 0L;
	public String endPrice = null;
	public String catId = null;
	public long currentPage = 0L;
	public String newDays = null;
	public String startPrice = null;

}
