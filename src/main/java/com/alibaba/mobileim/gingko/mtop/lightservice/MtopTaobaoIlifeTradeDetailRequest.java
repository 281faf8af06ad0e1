/*
 * Parameter object for a trade detail lookup, needing ecode and session, keyed by recordId, which
 * is 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeTradeDetailRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.taobao.ilife.trade.detail";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	public long recordId = 0;

}
