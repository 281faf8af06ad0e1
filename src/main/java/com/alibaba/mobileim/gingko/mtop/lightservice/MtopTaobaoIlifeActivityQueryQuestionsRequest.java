/*
 * Carries the parameters for queryQuestions at version 2.0, with public constants naming the
 * values that the type field accepts.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityQueryQuestionsRequest implements IMTOPDataObject {

	public String API_NAME = "mtop.taobao.ilife.activity.queryQuestions";
	public String VERSION = "2.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	public long activityId = 0L;
	public long page = 0L;
	public long pageSize = 0L;
	public long servantId = 0L;
	public int type = 0; //查询问题的类型，1表示未答，2表示已答，3为全部


	/**
	 * These constants match the inline note on type: 1 for unanswered, 2 for answered and 3 for
	 * all. The field's default of 0 equals none of them.
	 */
	public static final int NotAnswered = 1;
	public static final int Answered = 2;
    public static final int All = 3;
}
