/*
 * Holds the inputs of one paged query for collected shops with their new arrivals: the api name,
 * version, flags, app info, page and page size.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 店铺列表以及上新信息
 */
public class MtopTaobaoVaporQueryShopCollectWithNewArrivalMtopRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.vapor.queryShopCollectWithNewArrivalMtop";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String appInfo = null;
    /**
     * Both paging fields stay 0 until the caller sets them.
     */
    public long page = 0;
    public long pageSize = 0;
}
