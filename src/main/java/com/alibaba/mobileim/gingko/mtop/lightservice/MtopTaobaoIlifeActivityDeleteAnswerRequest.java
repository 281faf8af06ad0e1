/*
 * Carries the parameters for the activity.deleteAnswer call at version 1.0, with NEED_ECODE and
 * NEED_SESSION both set to true.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityDeleteAnswerRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.activity.deleteAnswer";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * Both ids default to 0L until a caller assigns them.
	 */
	public long activityId = 0L;
	public long feedId = 0L;
}
