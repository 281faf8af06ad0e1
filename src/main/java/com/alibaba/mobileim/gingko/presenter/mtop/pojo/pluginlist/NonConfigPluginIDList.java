/*
 * Holds the two ID lists from the plugin ID list reply, as parsed in GetNonConfigPluginIDListBiz.
 * Both fields start null rather than empty, so callers should check for null before iterating
 * either list.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import java.util.List;

public class NonConfigPluginIDList {

    private List<NonConfigPluginID> installList;
    private List<NonConfigPluginID> uninstallList;

    /**
     *
     * @return The installList
     */
    public List<NonConfigPluginID> getInstallList() {
        return installList;
    }

    /**
     *
     * @param installList The installList
     */
    public void setInstallList(List<NonConfigPluginID> installList) {
        this.installList = installList;
    }

    /**
     *
     * @return The uninstallList
     */
    public List<NonConfigPluginID> getUninstallList() {
        return uninstallList;
    }

    /**
     *
     * @param uninstallList The uninstallList
     */
    public void setUninstallList(List<NonConfigPluginID> uninstallList) {
        this.uninstallList = uninstallList;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, so a list that was never set shows as null.
        return "NonConfigPluginIDList{" +
                "installList=" + installList +
                ", uninstallList=" + uninstallList +
                '}';
    }
}
