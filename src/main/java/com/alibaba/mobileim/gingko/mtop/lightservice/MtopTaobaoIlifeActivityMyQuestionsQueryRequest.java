/*
 * Carries the parameters for myQuestions.query. The API name, version and flags are private with
 * no accessors, while the four query fields are public.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityMyQuestionsQueryRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.activity.myQuestions.query";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	/**
	 * All four query fields default to 0L until they are assigned directly.
	 */
	public long activityId = 0L;
	public long pageSize = 0L;
	public long lastTime = 0L;
	public long type = 0L;
}
