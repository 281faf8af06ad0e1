/*
 * Buyer-list request data for one activity, paged by page and pageSize. All four parameters stay 0
 * until the caller sets them.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityBuyerlistRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.ilife.activity.buyerlist";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    //查看分会场报名参与的人
    public long activityId = 0; //分会场活动标识
    public long artistId = 0;   //达人标识
    public long pageSize = 0;   //	页面大小
    public long page = 0;   //	页数
}
