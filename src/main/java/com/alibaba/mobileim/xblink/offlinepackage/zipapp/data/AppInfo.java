/*
 * A plain mutable holder for one offline package's data with no checks or defaults, so fields stay
 * null, and status 0, until set. XBZipAppFileManager reads appkey, version and appRootPath from it
 * to build folder paths.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp.data;

import java.util.Map;

public class AppInfo {

    /**
     * Folder holding the package's files: copyZipApp copies into it and copyZipAppFromBase copies
     * from it. It is never derived from appkey or version here, so callers must set it.
     */
    private String appRootPath;
    /**
     * Names the package's folder under both tmp and apps, so it must be set before any path is
     * built.
     */
    private String appkey;
    private String cacheRule;
    private String icon;
    private Map<String, String> manifestMap;
    private String minsdk;
    private String name;
    private int status;
    private String url;
    /**
     * deleteHisZipApp keeps only the version folder whose name equals this string exactly.
     */
    private String version;
    private String zipMd5;

    public String getAppRootPath() {
        return appRootPath;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCacheRule() {
        return cacheRule;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, String> getManifestMap() {
        return manifestMap;
    }

    public String getMinsdk() {
        return minsdk;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public void setAppRootPath(String appRootPath) {
        this.appRootPath = appRootPath;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCacheRule(String cacheRule) {
        this.cacheRule = cacheRule;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setManifestMap(Map<String, String> manifestMap) {
        this.manifestMap = manifestMap;
    }

    public void setMinsdk(String minsdk) {
        this.minsdk = minsdk;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }
}
