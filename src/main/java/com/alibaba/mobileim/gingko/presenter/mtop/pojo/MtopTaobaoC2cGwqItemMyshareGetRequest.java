/*
 * Request object for a page of shared items, sent with session and ecode; page and pageSize are
 * longs starting at 0.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 我分享的商品
 */
public class MtopTaobaoC2cGwqItemMyshareGetRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.c2c.gwq.item.myshare.get";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public long page = 0;
    public long pageSize = 0;
}
