/*
 * Holds two independent icon strings for a package and a map for properties with no field of their
 * own.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class ExtPackageAttr {

    /**
     * Neither icon value is checked or derived from the other.
     */
    private String iconFromSource;

    private String taobaoIcon;

    public String getIconFromSource() {
        return iconFromSource;
    }

    public void setIconFromSource(String iconFromSource) {
        this.iconFromSource = iconFromSource;
    }

    public String getTaobaoIcon() {
        return taobaoIcon;
    }

    public void setTaobaoIcon(String taobaoIcon) {
        this.taobaoIcon = taobaoIcon;
    }


    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Created with the object and never reassigned, so it is never null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


}
