package com.taobao.updatecenter.query;

/**
 * Whether patching stays on for this device ("true" or not), and the patch to download, if any.
 */
public class HotPatchResultData {
    private String useSupport;
    private HotPatchInfo updateInfo;

    public String getUseSupport() {
        return useSupport;
    }

    public HotPatchInfo getUpdateInfo() {
        return updateInfo;
    }
}
