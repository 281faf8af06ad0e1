/*
 * Holds the inputs of one query for a seller's new-arrival banner, paged by page and pageSize. It
 * is the only request in this document whose NEED_ECODE is false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 店铺上新横幅
 */
public class MtopTaobaoVaporQueryNewArrivalShopBySellerIdRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.vapor.queryNewArrivalShopBySellerId";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;

    public String appInfo = null;
    /**
     * The seller and paging fields stay 0 until set.
     */
    public long sellerId = 0;
    public long page = 0;
    public long pageSize = 0;
}
