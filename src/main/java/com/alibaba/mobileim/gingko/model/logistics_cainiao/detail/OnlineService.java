/*
 * Holds an online service address and a result string, plus a map for properties with no field of
 * their own.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class OnlineService {

    // 旺旺web地址
    private String onlineServiceUrl;
    // 在线旺旺咨询结果
    private String onlineServiceResult;

    public String getOnlineServiceUrl() {
        return onlineServiceUrl;
    }

    public void setOnlineServiceUrl(String onlineServiceUrl) {
        this.onlineServiceUrl = onlineServiceUrl;
    }

    public String getOnlineServiceResult() {
        return onlineServiceResult;
    }

    public void setOnlineServiceResult(String onlineServiceResult) {
        this.onlineServiceResult = onlineServiceResult;
    }


    /**
     * Returns the live map, so callers can add entries through it.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Created with the object and never reassigned, so it is never null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

}
