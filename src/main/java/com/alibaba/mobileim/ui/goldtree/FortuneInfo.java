package com.alibaba.mobileim.ui.goldtree;

/**
 * A shake that won something: its picture, title, text, and whether it can be fetched.
 */
public class FortuneInfo extends GoldTreeBaseInfo {

    private String imageUrl;
    private boolean canFetch;
    private String info;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCanFetch() {
        return canFetch;
    }

    public void setCanFetch(boolean canFetch) {
        this.canFetch = canFetch;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
