/*
 * Holds the inputs of one call that removes collected items, along with its api name, version,
 * ecode and session flags, and the app name.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 取消收藏商品，itemIds为商品id的json数组
 */
public class MtopTaobaoMercuryDelCollectsRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.mercury.delCollects";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Null until the caller sets it.
     */
    public String itemIds;
    public String appName;
}
