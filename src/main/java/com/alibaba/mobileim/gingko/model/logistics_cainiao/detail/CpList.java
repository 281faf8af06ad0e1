/*
 * Holds the same six company strings as Cp plus a catch-all map; the two classes share no type, so
 * code that needs both must handle each one.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class CpList {

    private String tpCode;
    private String brandCode;
    private String tpName;
    private String cpLogUrl;
    private String tpContact;
    /**
     * Stored as plain text with no format check.
     */
    private String webUrl;

    public String getTpCode() {
        return tpCode;
    }

    public void setTpCode(String tpCode) {
        this.tpCode = tpCode;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getTpName() {
        return tpName;
    }

    public void setTpName(String tpName) {
        this.tpName = tpName;
    }

    public String getCpLogUrl() {
        return cpLogUrl;
    }

    public void setCpLogUrl(String cpLogUrl) {
        this.cpLogUrl = cpLogUrl;
    }

    public String getTpContact() {
        return tpContact;
    }

    public void setTpContact(String tpContact) {
        this.tpContact = tpContact;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }


    /**
     * Returns the live map, not a copy.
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
