/*
 * Answer request data: the API name, the version and two flags, plus the answer content and the
 * activity and question ids, which stay null and 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityAnswerRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.ilife.activity.answer";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String content = null;
    public long activityId = 0;
    public long questionId = 0;
}
