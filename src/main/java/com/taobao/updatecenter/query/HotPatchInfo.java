package com.taobao.updatecenter.query;

/**
 * A published hot patch: where to download it, its size in bytes, its patch version and MD5.
 */
public class HotPatchInfo {
    private String packageUrl;
    private String size;
    private String version;
    private String md5;

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }
}
