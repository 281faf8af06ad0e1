/*
 * Holds the inputs of one plugin id list call. Its fields are private, and the caller sets the
 * version and an int type through setters.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 插件id列表
 */
public class MtopTaobaoWxpluginsListRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.wxplugins.list";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    private long version;
    /**
     * Stays 0 unless setType is called.
     */
    private int type;

    public void setVersion(long version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }
}
