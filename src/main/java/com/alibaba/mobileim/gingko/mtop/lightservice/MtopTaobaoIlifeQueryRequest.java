/*
 * Parameter object for the general query API, needing a session but no ecode; name, version and
 * flags are public, paging, rank and coordinates default to 0, and condition, city and card types
 * to null.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeQueryRequest implements IMTOPDataObject{
	public String API_NAME = "mtop.taobao.ilife.query";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = true;
	
	public long page_size = 0;
	public long rank = 0;
	public String condition = null;
	public long page = 0;
	public double lng = 0;
	public double lat = 0;
	public String city = null;
	public String card_types = null;
}
