/*
 * Holds the edited text and the ids of its activity and answer for the editAnswer call at version
 * 1.0, with the ECODE and session flags on.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 用户编辑回答
 */
public class MtopTaobaoIlifeActivityEditAnswerRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.activity.editAnswer";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * content starts as null, while the two long ids default to 0L.
	 */
	public String content = null;
	public long activityId = 0L;
	public long answerId = 0L;
}
