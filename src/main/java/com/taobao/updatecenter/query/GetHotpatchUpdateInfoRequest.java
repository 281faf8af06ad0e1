/*
 * Mtop data object for the hot-patch query: the API name and version are public fields, and the
 * device and app details are private strings set one by one through setters. Every parameter,
 * apiLevel included, is a string, and any parameter left unset stays null.
 */
package com.taobao.updatecenter.query;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Asks the update center whether a newer hot patch than patchVersion is published for the app's
 * mainVersion on this device.
 */
public class GetHotpatchUpdateInfoRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.updatecenter.getHotpatchUpdateInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    private String mainVersion;
    private String apiLevel;
    private String patchVersion;
    private String group;
    private String brand;
    private String model;
    private String netStatus;

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }
}
