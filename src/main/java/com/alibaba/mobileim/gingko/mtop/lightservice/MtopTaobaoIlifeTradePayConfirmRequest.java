/*
 * Parameter object for confirming payment of one trade record, needing ecode and session; recordId
 * is 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeTradePayConfirmRequest implements IMTOPDataObject {
	private String API_NAME = "mtop.taobao.ilife.trade.pay.confirm";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	public long recordId = 0;

}
