/*
 * Carries paging parameters and a servant id for servantlist.by.buyer; the API name is private
 * with no getter, while the version and flags are public.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 服务中的活动标签列表
 */
public class MtopTaobaoIlifeActivityServantlistByBuyerRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.activity.servantlist.by.buyer";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * page, servantId and pageSize all default to 0L.
	 */
	public long page = 0L;
	public long servantId = 0L;
	public long pageSize = 0L;
}
