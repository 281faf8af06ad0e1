/*
 * Wraps a single show-background flag, kept as a string, plus a map for other properties.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class CpBackgroundColor {

    /**
     * Text rather than a boolean, so callers must compare strings; it stays null until set.
     */
    private String isShowCpBackground;


    public String getIsShowCpBackground() {
        return isShowCpBackground;

    }

    public void setIsShowCpBackground(String isShowCpBackground) {
        this.isShowCpBackground = isShowCpBackground;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

}
