/*
 * Holds the inputs of one call that installs or uninstalls a plugin. Its fields are private, and
 * three setters fill in the version, the plugin id and the isInstall flag.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 安装和卸载插件
 */
public class MtopTaobaoWxpluginsInstallRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.wxplugins.install";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * The version and pluginId stay 0, and isInstall stays false, unless their setters are called.
     */
    private long version;
    private long pluginId;
    private boolean isInstall;

    public void setVersion(long version) {
        this.version = version;
    }

    public void setPluginId(long pluginId) {
        this.pluginId = pluginId;
    }

    public void setIsInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }
}
