/*
 * Comment request data for version 2.0 of the API: the feedback text plus the activity, servant
 * and trade record ids, each null or 0 until the caller sets it.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeActivityCommentRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.ilife.activity.comment";
    public String VERSION = "2.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String feedback = null;  //反馈和评论
    public long activityId = 0;     //主会场ID
    public long servantId = 0;      //达人ID
    public long tradeRecordId = 0;  //交易ID
}
