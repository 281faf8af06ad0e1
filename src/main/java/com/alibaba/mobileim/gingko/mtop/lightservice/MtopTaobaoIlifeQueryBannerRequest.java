/*
 * Parameter object for the banner query (version 2.0, session required, no ecode); QueryBanner
 * overwrites all four public fields, so defaults such as type "1" are replaced there.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeQueryBannerRequest implements IMTOPDataObject {
	private String API_NAME = "mtop.taobao.ilife.queryBanner";
	private String VERSION = "2.0";
	private boolean NEED_ECODE = false;
	private boolean NEED_SESSION = true;
	public long page = 0;
	public long pageSize = 0;
	public String city = null;
	public String type = "1";
}
