/*
 * Holds the two plugin config lists from the config list reply parsed by GetPluginListDefine. Both
 * lists start empty rather than null, but the setters store whatever they are given, including
 * null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginList {

    private List<PluginItem> myTabConfigList = new ArrayList<PluginItem>();
    private List<PluginItem> msgTabConfigList = new ArrayList<PluginItem>();
    /**
     * Extra name-value pairs. setAdditionalProperty puts by name, so a repeated name replaces the
     * earlier value, and the getter returns this same live map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return The myTabConfigList
     */
    public List<PluginItem> getMyTabConfigList() {
        return myTabConfigList;
    }

    /**
     *
     * @param myTabConfigList The myTabConfigList
     */
    public void setMyTabConfigList(List<PluginItem> myTabConfigList) {
        this.myTabConfigList = myTabConfigList;
    }

    /**
     *
     * @return The msgTabConfigList
     */
    public List<PluginItem> getMsgTabConfigList() {
        return msgTabConfigList;
    }

    /**
     *
     * @param msgTabConfigList The msgTabConfigList
     */
    public void setMsgTabConfigList(List<PluginItem> msgTabConfigList) {
        this.msgTabConfigList = msgTabConfigList;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
