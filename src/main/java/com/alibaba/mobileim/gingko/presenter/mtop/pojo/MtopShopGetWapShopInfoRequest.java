/*
 * Request object for the shop info call, sent with neither session nor ecode; the seller, shop and
 * nick fields carry the lookup.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 店铺信息
 */
public class MtopShopGetWapShopInfoRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.shop.getWapShopInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String sellerId = null;
    public String shopId = null;
    public String userNick = null;
    /**
     * False until set, marking userNick as not yet encoded.
     */
    public boolean IsUserNickEncoded = false;
}
