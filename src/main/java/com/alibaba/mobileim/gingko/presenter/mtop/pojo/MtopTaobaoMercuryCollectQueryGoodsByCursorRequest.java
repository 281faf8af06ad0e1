/*
 * Holds the inputs of one page of a cursor query over collected goods: the api name, version and
 * flags, how many goods to ask for, and the start time.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 按游标查收藏的商品
 */
public class MtopTaobaoMercuryCollectQueryGoodsByCursorRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.mercury.collect.queryGoodsByCursor";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    /**
     * Both paging fields start at 0 until the caller sets them.
     */
    public int size = 0;
    public long startTime = 0;
}
