/*
 * Parameter object for the paged trade list, needing ecode and session, with page and pageSize
 * both 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeTradeListRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.taobao.ilife.trade.list";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	public long page = 0;
	public long pageSize = 0;

}
