/*
 * Carries the parameters for the activity.detail call at version 1.0; unlike the delete-answer
 * request, NEED_ECODE is false here while NEED_SESSION stays true.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityDetailRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.activity.detail";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = true;
	public long activityId = 0L;
	public long type = 0L;
}
