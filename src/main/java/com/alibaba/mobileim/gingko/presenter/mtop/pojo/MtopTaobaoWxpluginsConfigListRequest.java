/*
 * Holds the inputs of one plugin config list call. Its fields are private, and version can be
 * changed only through setVersion.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 插件配置列表
 */
public class MtopTaobaoWxpluginsConfigListRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.wxplugins.config.list";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Stays 0 unless setVersion is called.
     */
    private long version;

    public void setVersion(long version) {
        this.version = version;
    }
}
