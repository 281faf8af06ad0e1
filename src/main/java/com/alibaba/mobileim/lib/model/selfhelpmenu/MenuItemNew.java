package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * Entry of the current menu format: id, type and icon URL on top of the common part.
 */
public class MenuItemNew extends BaseMenuItem {

    private String id;
    private String type;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
