/*
 * Asks the favorList call for one page at a time, sending page and pageSize with the ECODE and
 * session flags on.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 推荐活动列表查询，与用户相关
 */
public class MtopTaobaoIlifeActivityFavorListRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.activity.favorList";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * When a caller changes nothing, the request asks for page 1 with 10 items per page.
	 */
	public long page = 1L;
	public long pageSize = 10L;
}
