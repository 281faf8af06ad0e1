/*
 * Holds the inputs of one collect check call, with public api name, version and flags; ids and
 * type keep null and 0 until the caller sets them.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 商品是否已收藏
 */
public class MtopTaobaoMercuryCheckCollectRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.mercury.checkCollect";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String ids = null;
    public long type = 0;
}
