/*
 * Parameter object for publishing an item, needing ecode and session; the whole item travels as
 * one string in jsonItem, null until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoSellIlifePublishRequest implements IMTOPDataObject {

	public String API_NAME = "mtop.taobao.sell.ilife.publish";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	public String jsonItem = null;

}
