/*
 * Holds a prompt's title, highlight, logo and link along with a city code and a source, all as
 * strings. A map collects any property that has no field of its own.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class AdsDO {

    private String cityCode;
    private String source;
    private String promptTitle;
    private String promptHighlight;
    private String promptLogo;
    private String promptLink;

    public String getCityCode() {
        return cityCode;

    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
    }

    public String getPromptHighlight() {
        return promptHighlight;
    }

    public void setPromptHighlight(String promptHighlight) {
        this.promptHighlight = promptHighlight;
    }

    public String getPromptLogo() {
        return promptLogo;
    }

    public void setPromptLogo(String promptLogo) {
        this.promptLogo = promptLogo;
    }

    public String getPromptLink() {
        return promptLink;
    }

    public void setPromptLink(String promptLink) {
        this.promptLink = promptLink;
    }

    /**
     * Returns the live map, so entries added through it are kept by this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value; HashMap also accepts null names and values.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Created with the object and never replaced, since no setter assigns it, so it is never null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

}
