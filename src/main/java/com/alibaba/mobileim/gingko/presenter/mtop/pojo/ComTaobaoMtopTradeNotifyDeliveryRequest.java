/*
 * Holds the order id for the notifyDelivery call at version 1.0, with NEED_ECODE and NEED_SESSION
 * both true.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Type ComTaobaoMtopTradeNotifyDeliveryRequest.
 */
public class ComTaobaoMtopTradeNotifyDeliveryRequest  implements IMTOPDataObject {

    public String API_NAME = "com.taobao.mtop.trade.notifyDelivery";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;


	/**
	 * Starts at 0L, so a request whose id is never set carries zero.
	 */
	public long orderId = 0L;

	
}
