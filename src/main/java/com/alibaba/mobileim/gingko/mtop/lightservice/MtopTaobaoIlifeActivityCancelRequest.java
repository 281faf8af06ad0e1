/*
 * Cancel request data: the API name, the version and two flags, plus the activity id and a reason
 * text, which stay 0 and null until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityCancelRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.ilife.activity.cancel";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long activityId = 0;
    public String reason = null;
}
