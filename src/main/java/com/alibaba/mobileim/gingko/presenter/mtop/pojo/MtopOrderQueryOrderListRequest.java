/*
 * Holds the filter and paging inputs for queryOrderList at version 1.0 as public fields; both
 * NEED_ flags start true, and every input starts null, 0L or false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Type MtopOrderQueryOrderListRequest.
 */
public class MtopOrderQueryOrderListRequest implements IMTOPDataObject {

    public String API_NAME = "mtop.order.queryOrderList";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;

	public long pageSize = 0L;
	public String attribute = null;
	public String from = null;
	public long offsetRow = 0L;
	public long statusId = 0L;
	public long page = 0L;
	/**
	 * A String, unlike the numeric offsetRow and page, so it starts null.
	 */
	public String lastStartRow = null;
	public String sellerNick = null;
	public String q = null;
	public long sellerId = 0L;
	public String startCreateTime = null;
	public boolean archive = false;
	public boolean soldListQuery = false;
}
