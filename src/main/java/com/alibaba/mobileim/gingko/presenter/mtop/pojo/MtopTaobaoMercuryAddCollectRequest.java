/*
 * Holds the inputs of one call that adds an item to the user's collection: the api name and
 * version, the ecode and session flags, the item id and the app name.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 收藏一个商品
 */
public class MtopTaobaoMercuryAddCollectRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.mercury.addCollect";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Stays 0 until the caller assigns it.
     */
    public long itemId;
    public String appName;
}
