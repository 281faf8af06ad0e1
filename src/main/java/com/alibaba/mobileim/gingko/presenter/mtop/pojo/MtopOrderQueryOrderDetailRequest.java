/*
 * Holds the order id, type and archive inputs for queryOrderDetail at version 1.0 as public
 * fields; both NEED_ flags start true and the numbers start at 0L.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 根据订单id查询订单详情
 */
public class MtopOrderQueryOrderDetailRequest  implements IMTOPDataObject {

    public String API_NAME = "mtop.order.queryOrderDetail";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;


	public boolean archive = false;
	public long type = 0L;
	public long orderId = 0L;


}
