/*
 * Carries paging parameters, a servant id and an admin flag for the servantlist call at version
 * 3.0, all as public fields.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 活动标签列表
 */
public class MtopTaobaoIlifeActivityServantlistRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.activity.servantlist";
	public String VERSION = "3.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * As in the by-buyer variant, page, servantId and pageSize all default to 0L.
	 */
	public long page = 0L;
	public long servantId = 0L;
	public long pageSize = 0L;
	public boolean isAdmin = false;//是否是管理员 
}
