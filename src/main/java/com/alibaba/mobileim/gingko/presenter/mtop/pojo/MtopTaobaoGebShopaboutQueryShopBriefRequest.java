/*
 * Request object for a shop's brief, sent with session but no ecode; seller, shop and nick fields
 * carry the lookup.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 店铺简介
 */
public class MtopTaobaoGebShopaboutQueryShopBriefRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.geb.shopabout.queryShopBrief";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;

    public long sellerId = 0;
    public long shopId = 0;
    public String userNick = null;
}
