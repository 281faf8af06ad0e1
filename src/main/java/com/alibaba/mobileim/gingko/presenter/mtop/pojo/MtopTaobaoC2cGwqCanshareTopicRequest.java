/*
 * Request object asking whether items can be shared to a topic, sent with session and ecode.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 可分享的逛物圈话题
 */
public class MtopTaobaoC2cGwqCanshareTopicRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.canshare.topic";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long topicId = 0;
    public long subjectId = 0;
    /**
     * An array of item ids, null until set.
     */
    public long[] itemIds = null;
}
