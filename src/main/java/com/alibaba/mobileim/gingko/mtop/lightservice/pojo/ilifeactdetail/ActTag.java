/*
 * Holds tag data for an activity: cname, an icon string, a description URL string and an integer
 * visiable value.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

public class ActTag {

    private String cname;
    private String icon;
    private String tagDescUrl;
    /**
     * Primitive int, so an unset value reads as 0; the class attaches no meaning to particular
     * values.
     */
    private int visiable;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTagDescUrl() {
        return tagDescUrl;
    }

    public void setTagDescUrl(String tagDescUrl) {
        this.tagDescUrl = tagDescUrl;
    }

    public int getVisiable() {
        return visiable;
    }

    public void setVisiable(int visiable) {
        this.visiable = visiable;
    }
}
