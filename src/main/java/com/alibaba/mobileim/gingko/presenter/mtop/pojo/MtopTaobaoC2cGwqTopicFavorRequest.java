/*
 * Request object for a page of liked topics, sent with session and ecode; pageNo and pageSize are
 * longs starting at 0.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 我喜欢的话题
 */
public class MtopTaobaoC2cGwqTopicFavorRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.topic.favor";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long pageNo = 0;
    public long pageSize = 0;
}
