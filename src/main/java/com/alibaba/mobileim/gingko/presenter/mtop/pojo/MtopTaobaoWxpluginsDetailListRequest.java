/*
 * Holds the inputs of one plugin detail call. Its fields are private, and the caller fills the
 * version and the plugin id list through the two setters.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 插件详情列表
 */
public class MtopTaobaoWxpluginsDetailListRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.wxplugins.detail.list";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    private long version;
    /**
     * Stays null unless setPluginIdList is called.
     */
    private String pluginIdList;

    public void setVersion(long version) {
        this.version = version;
    }

    public void setPluginIdList(String pluginIdList) {
        this.pluginIdList = pluginIdList;
    }
}
