/*
 * Request object for the logistics detail API: public fields hold the API name, version, both
 * flags and a tradeId defaulting to 0.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 物流明细
 *
 */

public class MtopTaobaoWxpluginsLogisticsDetailRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.taobao.wxplugins.logistics.detail";				
	public String VERSION = "1.0";					
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;							
	public long tradeId = 0;			 	

}
