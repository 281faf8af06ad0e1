/*
 * Carries paging parameters with activity and servant ids for feedback.list, with NEED_ECODE false
 * and NEED_SESSION true.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 管理后台图片墙列表
 */
public class MtopTaobaoIlifeFeedbackListRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.feedback.list";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = true;
	/**
	 * activityId, page, servantId and pageSize all default to 0L.
	 */
	public long activityId = 0L;//活动id
	public long page = 0L;//当前页
	public long servantId = 0L;//服务id
	public long pageSize = 0L;//一页多少数据
}
