/*
 * Request data for asking a question: the API name, the version and two flags, plus the question
 * text and the activity id it is asked on.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityAskQuestionRequest implements IMTOPDataObject {
    //问问题
    public String API_NAME = "mtop.taobao.ilife.activity.askQuestion";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String content = null;
    public long activityId = 0;
}
