/*
 * Request object for the banner query API: public fields carry page, page size, city and type,
 * while the private fields name the API, its version and the session and encoding flags.
 */
package com.alibaba.mobileim.gingko.model.banner;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeQueryBannerRequest implements IMTOPDataObject {

	private String API_NAME = "mtop.taobao.ilife.queryBanner";
	private String VERSION = "2.0";
	private boolean NEED_ECODE = false;
	private boolean NEED_SESSION = true;
	
	public long page=0;

	public long pageSize=0;

	public String city=null;

	public String type = "1";
}
