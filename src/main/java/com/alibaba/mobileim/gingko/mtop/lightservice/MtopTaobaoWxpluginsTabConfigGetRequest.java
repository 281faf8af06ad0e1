/*
 * Parameter object for fetching tab configuration, needing a session but no ecode, with a
 * timestamp that is 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoWxpluginsTabConfigGetRequest implements IMTOPDataObject{
	public String API_NAME = "mtop.taobao.wxplugins.tabConfig.get";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = true;
	
	public long timestamp = 0;


}
