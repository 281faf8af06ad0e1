/*
 * Request object for sharing one item to a topic, sent with session and ecode, with an optional
 * description string.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 分享商品到话题
 */
public class MtopTaobaoC2cGwqItemShareRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.item.share";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long topicId = 0;
    public long itemId = 0;
    public String description = null;
}
